package com.soldanor.runtime;

/** Stand-in: the runtime's and the shared libraries' class loaders are the server's own. */
public final class ServerRuntime {

    public static ClassLoader getRuntimeLoader() {
        return ServerRuntime.class.getClassLoader();
    }

    public static ClassLoader getSharedLoader() {
        return ServerRuntime.class.getClassLoader();
    }
}
