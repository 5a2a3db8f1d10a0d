package com.soldanor.dispatch.events;

/**
 * How grave an I/O failure is.
 */
public class ErrorInfo {

    private final boolean severe;

    public ErrorInfo(boolean severe) {
        this.severe = severe;
    }

    public boolean isSevere() {
        return severe;
    }
}
