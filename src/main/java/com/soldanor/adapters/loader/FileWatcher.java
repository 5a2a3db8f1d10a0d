package com.soldanor.adapters.loader;

import com.soldanor.init.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The class loader of the folders it is told to watch.
 */
public class FileWatcher extends URLClassLoader {

    private final List<File> folders = new ArrayList<>();

    /** A name read as "" (a hidden string) gives an unnamed loader: the JDK refuses an empty name. */
    public FileWatcher(String name, ClassLoader parent) {
        super(name.isEmpty() ? null : name, new URL[0], parent);
    }

    public void watchDirectory(File folder) throws MalformedURLException {
        addURL(folder.toURI().toURL());
        folders.add(folder);
    }

    /** Whether any folder is watched. */
    public boolean isEnabled() {
        return !folders.isEmpty();
    }

    public String getPath() {
        return folders.toString();
    }

    /** Logs the message followed by the watched folders. */
    public void startWatching(Logger logger, String message) {
        logger.debug(message + getPath());
    }
}
