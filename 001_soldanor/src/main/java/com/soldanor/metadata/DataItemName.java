package com.soldanor.metadata;

/**
 * The name of the data an item subscription asks for.
 */
public class DataItemName {

    public final String name;

    public DataItemName(String name) {
        this.name = name;
    }
}
