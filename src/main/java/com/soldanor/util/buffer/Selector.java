package com.soldanor.util.buffer;

/**
 * The selector a subscription was requested with.
 */
public class Selector {

    private final String name;

    public Selector(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
