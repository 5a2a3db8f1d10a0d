package com.soldanor.init;

import java.io.File;
import java.util.Properties;

/**
 * Reads the server's configuration settings: the system properties the server
 * was started with.
 */
public class ConfigReader {

    private static final Properties config = System.getProperties();

    public static Properties getConfig() {
        return config;
    }

    /** Returns the trimmed value of a setting, or null if it is not set or empty. */
    private static String value(String key) {
        String value = config.getProperty(key);
        if (value == null || value.trim().isEmpty())
            return null;
        return value.trim();
    }

    public static int readInt(String key, int def) {
        String value = value(key);
        return value == null ? def : Integer.parseInt(value);
    }

    public static int getInt(String key, int def) {
        return readInt(key, def);
    }

    public static long readLong(String key, long def) {
        String value = value(key);
        return value == null ? def : Long.parseLong(value);
    }

    public static long getLong(String key, long def) {
        return readLong(key, def);
    }

    public static double readDouble(String key, double def) {
        String value = value(key);
        return value == null ? def : Double.parseDouble(value);
    }

    /**
     * Reads a boolean setting; when {@code key} is not set, the setting named
     * {@code altKey}, if any, is read instead.
     */
    public static boolean readBoolean(String key, String altKey, boolean def) {
        String value = value(key);
        if (value == null && !altKey.isEmpty())
            value = value(altKey);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public static boolean getBoolean(String key, String altKey, boolean def) {
        return readBoolean(key, altKey, def);
    }

    public static boolean getFlag(String key, String altKey, boolean def) {
        return readBoolean(key, altKey, def);
    }

    public static boolean readFlag(String key, String altKey, boolean def) {
        return readBoolean(key, altKey, def);
    }

    public static File getFile(String key, File def) {
        String value = value(key);
        return value == null ? def : new File(value);
    }

    public static File resolveFileOrDefault(String key, File def) {
        return getFile(key, def);
    }

    /** Returns the file a setting names, or the file at {@code defPath}. */
    public static File resolveFile(String key, String defPath) {
        return getFile(key, new File(defPath));
    }
}
