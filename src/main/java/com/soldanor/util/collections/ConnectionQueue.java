package com.soldanor.util.collections;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set of connections kept in insertion order, taken out oldest first.
 */
public class ConnectionQueue extends LinkedHashSet<Object> {

    private static final long serialVersionUID = 1L;

    /** Removes and returns the oldest element, or null if there is none. */
    public Object poll() {
        Iterator<Object> i = iterator();
        if (!i.hasNext())
            return null;
        Object first = i.next();
        i.remove();
        return first;
    }
}
