package com.soldanor.dispatch;

/**
 * The context data associated with the updates of an item.
 */
public class ItemContext {

    /** The diff algorithms used when an item declares none: all known ones. */
    public static final com.soldanor.interfaces.data.DiffAlgorithm[] DEFAULT_ALGORITHMS = com.soldanor.interfaces.data.DiffAlgorithm.values();
}
