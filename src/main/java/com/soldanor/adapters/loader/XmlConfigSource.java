package com.soldanor.adapters.loader;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A config source that also reads stand-alone data providers and links to them.
 * Nothing in this build creates one.
 */
public interface XmlConfigSource extends ConfigSource {

    List<File> listExtraFiles(File folder);

    List<Element> selectDataElements(Document document);

    ItemDefinition parseMetadata(Element element);

    ItemDefinition parseSubscription(Element element);

    Set<ItemDefinition> parseLinkedItems(Element element);

    String resolveAdapterName(ItemDefinition item);
}
