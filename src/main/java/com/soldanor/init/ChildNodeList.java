package com.soldanor.init;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The child nodes of an element, as a {@code NodeList}.
 */
public class ChildNodeList implements NodeList {

    private final NodeList children;

    public ChildNodeList(Element element) {
        children = element.getChildNodes();
    }

    @Override
    public Node item(int index) {
        return children.item(index);
    }

    @Override
    public int getLength() {
        return children.getLength();
    }
}
