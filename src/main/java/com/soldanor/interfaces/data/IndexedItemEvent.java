package com.soldanor.interfaces.data;

/**
 * An update of an item whose fields are addressed by index as well as by name.
 */
public interface IndexedItemEvent {

    /** Returns the highest field index in use. */
    int getMaximumIndex();

    /** Returns the index of the named field, or a negative value if the event lacks it. */
    int getIndex(String name);

    /** Returns the name of the field at the index, or null if none. */
    String getName(int index);

    /** Returns the value of the field at the index, or null if none. */
    Object getValue(int index);
}
