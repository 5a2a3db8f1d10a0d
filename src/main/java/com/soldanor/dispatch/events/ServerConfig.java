package com.soldanor.dispatch.events;

/**
 * Settings of the transports in force.
 */
public class ServerConfig {

    public static volatile ServerConfig current = new ServerConfig();

    /** Whether a transport keeps its released buffers to use them again. */
    public boolean reuseBuffers = false;
}
