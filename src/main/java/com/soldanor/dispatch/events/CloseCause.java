package com.soldanor.dispatch.events;

/**
 * Why a connection is being closed, as told to the connection before closing it.
 */
public class CloseCause {

    private final String description;

    public CloseCause(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
