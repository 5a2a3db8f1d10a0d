package com.soldanor.dispatch.events;

/**
 * The configuration of one network endpoint.
 */
public class EndpointConfig implements Options {

    /** How the connections of a secure endpoint get their threads. */
    public static class ThreadingMode {

        public final boolean singleThread;

        public final boolean fixedPool;

        public final boolean dedicated;

        public ThreadingMode(boolean singleThread, boolean fixedPool, boolean dedicated) {
            this.singleThread = singleThread;
            this.fixedPool = fixedPool;
            this.dedicated = dedicated;
        }
    }

    /** The key store of a secure endpoint. */
    public static class SecureSettings {

        public final String keystoreFile;

        public final String keystoreType;

        public final char[] password;

        public SecureSettings(String keystoreFile, String keystoreType, char[] password) {
            this.keystoreFile = keystoreFile;
            this.keystoreType = keystoreType;
            this.password = password;
        }

        public String describe() {
            return keystoreType + " " + keystoreFile;
        }
    }

    public final String name;

    public final int port;

    /** The local address to listen on, or null for all. */
    public String bindAddress;

    public int backlog = 50;

    /** Whether each connection starts with a PROXY header from a front end. */
    public boolean tunneled;

    public int threads;

    /** The key store, for a secure endpoint; null for a plain one. */
    public final SecureSettings secureSettings;

    public final boolean secure;

    public ThreadingMode threadingMode = new ThreadingMode(false, false, false);

    /** Milliseconds to wait for a PROXY header. */
    public long tunnelReadTimeout = 5000;

    /** Whether a secure channel is told the peer's address. */
    public boolean useRemoteAddress = true;

    public int readBufferSize = 16384;

    public int writeBufferSize = 16384;

    /** Milliseconds a TLS handshake may take. */
    public long handshakeTimeout = 10000;

    public EndpointConfig(String name, int port, SecureSettings secureSettings) {
        this.name = name;
        this.port = port;
        this.secureSettings = secureSettings;
        this.secure = secureSettings != null;
    }

    /** Whether the connections run on the pool shared by the endpoints. */
    public boolean isShared() {
        return threadingMode.singleThread || threadingMode.fixedPool;
    }
}
