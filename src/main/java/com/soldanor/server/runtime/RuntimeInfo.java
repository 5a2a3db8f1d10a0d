package com.soldanor.server.runtime;

/**
 * Describes the Java runtime the server runs on.
 */
public final class RuntimeInfo {

    public static final String value = System.getProperty("java.vm.name") + " " + System.getProperty("java.runtime.version");

    private RuntimeInfo() {
    }
}
