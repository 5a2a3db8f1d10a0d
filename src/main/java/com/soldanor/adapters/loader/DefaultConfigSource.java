package com.soldanor.adapters.loader;

import com.soldanor.dispatch2.BindState;
import com.soldanor.init.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the adapter sets from the adapters folder: the XML files of its subfolders.
 * The tags of an adapter set are hidden strings, so no element of a file is taken as one.
 */
public class DefaultConfigSource implements ConfigSource {

    public DefaultConfigSource(BindState state, Logger logger) {
    }

    /** Whether an adapter set shares its libraries: never, as its tags are unknown. */
    public static boolean isCommon(Element element) {
        return false;
    }

    public boolean isRemoteEnabled() {
        return false;
    }

    public List<File> listFiles(File folder) {
        List<File> files = new ArrayList<>();
        if (folder == null)
            return files;
        File[] subfolders = folder.listFiles(File::isDirectory);
        if (subfolders != null)
            for (File subfolder : subfolders)
                for (File file : subfolder.listFiles((dir, name) -> name.endsWith(".xml")))
                    files.add(file);
        return files;
    }

    public List<Element> selectElements(Document document) {
        return new ArrayList<>();
    }

    public ItemDefinition parseItem(Element element) {
        return null;
    }

    public Set<ItemDefinition> parseItems(Element element) {
        return new HashSet<>();
    }
}
