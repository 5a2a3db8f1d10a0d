package com.soldanor.control.session;

/**
 * Runs the registered hooks when the program stops.
 */
public class ShutdownHooks {

    public static void register(Runnable hook) {
        Runtime.getRuntime().addShutdownHook(new Thread(hook));
    }
}
