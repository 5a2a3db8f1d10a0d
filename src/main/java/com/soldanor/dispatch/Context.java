package com.soldanor.dispatch;

import java.util.Timer;

import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.metadata.DataItemName;

/**
 * The settings under which items are started and stopped.
 */
public class Context {

    private static final Context INSTANCE = new Context(0L, new Timer(true));

    private static final Logger logger = Logger.getLogger(Context.class.getName());

    private final long startDelay;

    private final Timer scheduler;

    Context(long startDelay, Timer scheduler) {
        this.startDelay = startDelay;
        this.scheduler = scheduler;
    }

    /** @return the settings of the server's items */
    public static Context getInstance() {
        return INSTANCE;
    }

    /** @return true: the server's settings allow every mode to every item */
    public boolean isModeAllowed(String item, DataItemName dataAdapter, Mode mode) {
        return true;
    }

    /** @return 0: the server's settings do not limit the update frequency of an item */
    public double getMaxFrequency(String item, DataItemName dataAdapter) {
        return 0.0;
    }

    static long getStartDelay(Context context) {
        return context.startDelay;
    }

    static Timer getScheduler(Context context) {
        return context.scheduler;
    }

    static Logger getLogger() {
        return logger;
    }

    /** Tells how items are stopped: false for a plain stop. */
    static boolean stopMode() {
        return false;
    }
}
