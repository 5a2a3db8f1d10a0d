package com.soldanor.dispatch.events;

import com.soldanor.security.LogBridge;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the key store of a secure endpoint into the TLS context of its
 * listener.
 */
class SecureContextLoader {

    private final ServerAcceptor acceptor;

    private final String name;

    private final LogBridge log;

    private final EndpointConfig config;

    SecureContextLoader(ServerAcceptor acceptor, String name, LogBridge log, EndpointConfig config) {
        this.acceptor = acceptor;
        this.name = name;
        this.log = log;
        this.config = config;
    }

    /**
     * @param settings the key store
     * @param sessionCacheSize how many TLS sessions are kept to resume
     */
    void load(EndpointConfig.SecureSettings settings, int sessionCacheSize) throws IOException {
        try (InputStream in = new FileInputStream(settings.keystoreFile)) {
            KeyStore store = KeyStore.getInstance(settings.keystoreType);
            store.load(in, settings.password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, settings.password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            context.getServerSessionContext().setSessionCacheSize(sessionCacheSize);
            ServerAcceptor.attachListener(acceptor, new SecureListener(config, null)).sslContext = context;
            log.info(name + " " + context.getProtocol());
        } catch (GeneralSecurityException e) {
            throw new IOException(config.name + ": " + e, e);
        }
    }
}
