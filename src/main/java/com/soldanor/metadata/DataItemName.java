package com.soldanor.metadata;

/**
 * The name of the data an item subscription asks for.
 */
public class DataItemName {

    public final String name;

    private DataItemName(String name) {
        this.name = name;
    }

    public static DataItemName ofName(String name) {
        return new DataItemName(name);
    }

    /** The name of a data provider of an adapter group. */
    public static DataItemName of(String group, String name) {
        return new DataItemName(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
