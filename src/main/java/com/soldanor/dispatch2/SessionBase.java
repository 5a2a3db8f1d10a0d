package com.soldanor.dispatch2;

import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A session with a remote server that checks the program's parts against the
 * state it binds.
 */
public abstract class SessionBase {
    private final Logger logger;
    private final ArrayList<ResponseSource> sources = new ArrayList<>();

    protected SessionBase(ClientConfig config, String name) {
        logger = Logger.getLogger(name);
    }

    public abstract void connect(String key, String edition, int round, Logger logger, BindState bindState)
            throws GeneralSecurityException, IOException, SessionException;

    protected void registerSources(ArrayList<ResponseSource> found, Logger log) {
        for (ResponseSource source : found) {
            log.debug("Part " + source.getName() + " build " + source.getVersion());
            sources.add(source);
        }
    }

    /** Returns the part of the newest build, or null if none was registered. */
    protected ResponseSource latestResponse() {
        ResponseSource latest = null;
        for (ResponseSource source : sources) {
            if (latest == null || Long.parseLong(source.getVersion().asString()) > Long.parseLong(latest.getVersion().asString()))
                latest = source;
        }
        return latest;
    }

    protected void applyProperties(Properties reply) {
        logger.debug("Reply values: " + reply.stringPropertyNames());
    }
}
