package com.soldanor.init;

/**
 * A logger of a category given by three name parts.
 */
public class Logger2 extends Logger {

    protected Logger2(String name) {
        super(name);
    }

    public static Logger2 create(String product, String area, String name) {
        return new Logger2(join(product, area, name));
    }

    public static Logger2 of(String product, String area, String name) {
        return create(product, area, name);
    }

    public static Logger2 getLogger(String product, String area, String name) {
        return create(product, area, name);
    }

    /** Logs a message at the finest level. */
    public void log(String message) {
        trace(message);
    }
}
