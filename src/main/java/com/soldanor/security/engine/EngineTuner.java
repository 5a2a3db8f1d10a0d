package com.soldanor.security.engine;

import javax.net.ssl.SSLEngine;

/**
 * Applies an endpoint's TLS tunings to the engine of a connection.
 */
public class EngineTuner {

    private final SSLEngine engine;

    public EngineTuner(SSLEngine engine) {
        this.engine = engine;
    }

    public void setProtocols(String[] protocols) {
        engine.setEnabledProtocols(protocols);
    }

    public void setCipherSuites(String[] cipherSuites) {
        engine.setEnabledCipherSuites(cipherSuites);
    }

    /** No tuner can be installed by name. */
    public void installTuner(String name) throws NoSuchMethodException {
        NoSuchMethodException e = new NoSuchMethodException(name);
        e.initCause(new UnsupportedOperationException(name));
        throw e;
    }
}
