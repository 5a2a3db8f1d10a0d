package com.soldanor.core;

/**
 * A notice's status information that is a text.
 */
public class StatusMessage implements StatusInfo {

    private final String text;

    public StatusMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
