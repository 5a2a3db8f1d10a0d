package com.soldanor.adapters.loader;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Makes an adapter's resources, a path beside its adapter-set file, visible to its class loader.
 */
public final class ResourceCopier {

    public static void copy(String resourcePath, File folder, FileWatcher watcher) throws MalformedURLException {
        if (resourcePath != null)
            watcher.watchDirectory(new File(folder, resourcePath));
    }
}
