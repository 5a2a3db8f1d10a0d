package com.soldanor.control;

import com.soldanor.init.Logger;

/**
 * Stops the running server.
 */
public class ServerControl {

    private static final Logger log = Logger.get(ServerControl.class.getName());

    /**
     * Logs the reason and terminates the server process.
     *
     * @param reason why the server is stopped
     */
    public static void stop(String reason) {
        log.warn(reason);
        System.exit(0);
    }
}
