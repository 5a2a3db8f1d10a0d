package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.init.ConfigReader;

public class ClientConfig {

    private static final int CONNECT_TIMEOUT =
            ConfigReader.getInt("", 30000);

    /** Shared protocol context. */
    private static final ProtocolContext PROTOCOL_CONTEXT = ServiceBase.getInstance(ProtocolContext.class);

    private final boolean strictMode;
    private final boolean verbose;

    /** Session binder for this configuration */
    public final SessionBinder binder = SessionBinder.create(SessionBinder.class, this);

    private static final ChannelFactory CHANNEL_FACTORY;
    private static final CodecFactory CODEC_FACTORY;
    private static final Scheduler SCHEDULER;
    private static final Limiter LIMITER;

    static {
        CHANNEL_FACTORY = ChannelFactory.lookup(ChannelFactory.class);
        CODEC_FACTORY = CodecFactory.lookup(CodecFactory.class);
        SCHEDULER = Scheduler.lookup(Scheduler.class);
        LIMITER = Limiter.lookup(Limiter.class);
    }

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
