package com.soldanor.init;

/**
 * Configuration a client session is created from: the address of the server it
 * talks to, and the settings read from the system properties.
 */
public class ClientConfig {

    private final String serverUrl;

    /**
     * @param serverUrl the server address; the key it ships under is a hidden
     *                  string, so the start configuration gives it (null: none)
     */
    public ClientConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean contains(String key) {
        return ConfigReader.getConfig().containsKey(key);
    }

    /** @throws IllegalArgumentException if the setting is not set */
    public String getString(String key) {
        String value = ConfigReader.getConfig().getProperty(key);
        if (value == null)
            throw new IllegalArgumentException("Setting not set: " + key);
        return value;
    }

    public int getInt(String key) {
        return Integer.parseInt(getString(key).trim());
    }
}
