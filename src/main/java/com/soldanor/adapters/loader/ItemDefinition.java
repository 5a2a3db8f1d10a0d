package com.soldanor.adapters.loader;

/**
 * An adapter as an adapter set declares it.
 */
public class ItemDefinition {

    public final String name;
    public final String flagValue;
    public final String resourcePath;

    public ItemDefinition(String name, String flagValue, String resourcePath) {
        this.name = name;
        this.flagValue = flagValue;
        this.resourcePath = resourcePath;
    }
}
