/*
 * Holds two per-instance flags and a SessionBinder, alongside process-wide services resolved once
 * when the class is initialised. Package code reads everything through static accessors; the flag
 * accessors take the instance.
 */
package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.init.ConfigReader;
import com.soldanor.server.Scheduler;

public class ClientConfig {

    /**
     * Read once at class initialisation, so the value is fixed for the life of the class.
     */
    private static final int CONNECT_TIMEOUT =
            ConfigReader.getInt("", 30000);

    /** Shared protocol context. */
    private static final ProtocolContext PROTOCOL_CONTEXT = ServiceBase.getInstance(ProtocolContext.class);

    private final boolean strictMode;
    private final boolean verbose;

    /** Session binder for this configuration */
    public final SessionBinder binder = new SessionBinder(this);

    private static final ChannelFactory CHANNEL_FACTORY;
    private static final CodecFactory CODEC_FACTORY;
    private static final Scheduler SCHEDULER;
    private static final Limiter LIMITER;

    static {
        // Runs after PROTOCOL_CONTEXT and CONNECT_TIMEOUT are set, since static initialisers run
        // in textual order.
        CHANNEL_FACTORY = ServiceBase.getInstance(ChannelFactory.class);
        CODEC_FACTORY = ServiceBase.getInstance(CodecFactory.class);
        SCHEDULER = Scheduler.getInstance();
        LIMITER = ServiceBase.getInstance(Limiter.class);
    }

    /**
     * The binder field is initialised before these assignments, so a SessionBinder constructor
     * that read the flags would see both as false.
     */
    public ClientConfig(boolean strictMode, boolean verbose) {
        this.strictMode = strictMode;
        this.verbose = verbose;
    }

    static boolean isVerbose(ClientConfig config) {
        return config.verbose;
    }

    static boolean isStrict(ClientConfig config) {
        return config.strictMode;
    }

    static ProtocolContext getProtocolContext() {
        return PROTOCOL_CONTEXT;
    }

    static ChannelFactory getChannelFactory() {
        return CHANNEL_FACTORY;
    }

    static int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    static Scheduler getScheduler() {
        return SCHEDULER;
    }

    static CodecFactory getCodecFactory() {
        return CODEC_FACTORY;
    }

    static Limiter getLimiter() {
        return LIMITER;
    }
}
