/*
 * Keeps one process-wide ClientSession and one ProxyConfig in static fields. Every accessor is
 * synchronized on the class, so a reader sees the latest value set, and both are null until their
 * setters run.
 */
package com.soldanor.net;

import com.soldanor.init.ClientConfig;

public class SessionRegistry {
     
    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE FIELDS
    // 
    private static ProxyConfig proxyConfig  = null;
    
    private static ClientSession clientSession = null;

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    // 
    public static synchronized void createClientSession(ClientConfig clientConfig) {       
        // Checked only when assertions are enabled; otherwise a null config is passed on to the
        // ClientSession constructor.
        assert clientConfig != null;

        // Replaces any earlier session, while callers still holding the old one keep using it.
        clientSession = new ClientSession(clientConfig);     
    }

    public static synchronized ClientSession getClientSession() {
        return clientSession;
    }

    public static synchronized void setProxyConfig(ProxyConfig proxyConfig) {
        SessionRegistry.proxyConfig = proxyConfig;
    }

    public static synchronized ProxyConfig getProxyConfig() {
        return proxyConfig;
    }
}
