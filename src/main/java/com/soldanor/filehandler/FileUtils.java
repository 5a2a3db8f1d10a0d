package com.soldanor.filehandler;

import com.soldanor.init.Logger;
import com.soldanor.util.AsciiString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * Finds the files of the static-content folder; a path never leads out of it.
 */
public class FileUtils {

    /** The static-content folder, from the start configuration; null: none. */
    public static File root;

    /**
     * The file a request URI names, or null if there is none.
     *
     * @throws RedirectException for a folder named without the closing slash
     */
    public static File findFile(AsciiString uri, Logger logger) throws RedirectException {
        File file = resolve(uri, logger);
        if (file != null && file.isDirectory() && !path(uri).endsWith("/"))
            throw new RedirectException(path(uri) + "/");
        return file != null && file.isFile() ? file : null;
    }

    /** Opens the file a request URI names; null if there is none. */
    public static InputStream openStream(AsciiString uri, Logger logger) throws IOException {
        File file = resolve(uri, logger);
        return file != null && file.isFile() ? new FileInputStream(file) : null;
    }

    /** Opens a resource of the class path; null if there is none. */
    public static InputStream openResource(String path) {
        return FileUtils.class.getResourceAsStream(path);
    }

    /** The content type the JDK knows for the file name, else application/octet-stream. */
    public static String getContentType(AsciiString uri) {
        String type = URLConnection.guessContentTypeFromName(path(uri));
        return type != null ? type : "application/octet-stream";
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /** The URI without its query. */
    private static String path(AsciiString uri) {
        String path = uri.asString();
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private static File resolve(AsciiString uri, Logger logger) {
        if (root == null)
            return null;
        Path base = root.toPath().toAbsolutePath().normalize();
        try {
            Path file = base.resolve("." + path(uri)).normalize();
            if (file.startsWith(base))
                return file.toFile();
        } catch (InvalidPathException e) {
            // not a path: not found
        }
        logger.debug("not in the static-content folder: " + uri.truncate(200));
        return null;
    }
}
