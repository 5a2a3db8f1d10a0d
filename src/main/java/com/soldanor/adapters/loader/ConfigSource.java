package com.soldanor.adapters.loader;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the adapter sets: the files of the adapters folder and the elements in them.
 */
public interface ConfigSource {

    boolean isRemoteEnabled();

    /** The adapter-set files of the folder; none for a null folder. */
    List<File> listFiles(File folder);

    List<Element> selectElements(Document document);

    ItemDefinition parseItem(Element element);

    Set<ItemDefinition> parseItems(Element element);
}
