package com.soldanor.init;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A {@code NodeList} with no nodes.
 */
public class EmptyNodeList implements NodeList {

    @Override
    public Node item(int index) {
        return null;
    }

    @Override
    public int getLength() {
        return 0;
    }
}
