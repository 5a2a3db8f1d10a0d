package com.soldanor.metadata;

public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
