package com.soldanor.dispatch.events;

import com.soldanor.init.Logger;

import javax.net.ssl.SSLContext;

/**
 * What a secure endpoint hands each connection: the TLS context and the
 * tunings to apply, where any is set.
 */
public class SecureListener {

    public volatile SSLContext sslContext;

    public String[] enabledProtocols;

    public String[] enabledCipherSuites;

    public String tunerName;

    /** A listener with no TLS context yet; the secure context loader attaches the loaded one. */
    public SecureListener(EndpointConfig config, Logger log) {
    }
}
