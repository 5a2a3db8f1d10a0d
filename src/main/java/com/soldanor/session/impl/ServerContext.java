package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.init.ConfigReader;
import com.soldanor.metadata.AdapterGroup;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.scheduling.TimerService;
import com.soldanor.server.SessionIdGenerator;

import java.util.Map;

/**
 * The server side the session managers share: the open sessions, the session
 * limits, the longest time a bind may last and the timer that ends it.
 */
public class ServerContext extends ServiceBase {

    public final ServerSessions sessions = new ServerSessions();

    public final SessionIdGenerator ids = new SessionIdGenerator(System.currentTimeMillis(), 0);

    /** Longest bind in milliseconds; 0 or less: no cap. Its setting key is a hidden string. */
    public final long maxBindTimeout = ConfigReader.getLong("", 0);

    /** The adapter groups the start class loaded, by name; none before. */
    public volatile Map<String, AdapterGroup> adapters = Map.of();

    public final TimerService timer = new TimerService("");

    /** No session limit is published: 0, none. */
    public final EventsRegistry.SessionLimits limits = () -> 0;

    public ServerContext() throws ServiceException {
        super("");
    }
}
