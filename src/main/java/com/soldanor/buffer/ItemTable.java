package com.soldanor.buffer;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A table of values keyed by the string form of an item, so that it can be searched with the
 * item itself or with a plain String.
 */
class ItemTable<T extends CharSequence> {

    private final HashMap<String, T> map = new HashMap<String, T>();

    boolean contains(T item) {
        return map.containsKey(item.toString());
    }

    boolean containsKey(String key) {
        return map.containsKey(key);
    }

    T remove(T item) {
        return map.remove(item.toString());
    }

    T get(String key) {
        return map.get(key);
    }

    T put(T item, T value) {
        return map.put(item.toString(), value);
    }

    T find(T item) {
        return map.get(item.toString());
    }

    Iterator<T> iterator() {
        return map.values().iterator();
    }

    /** Returns a copy of the table as a map from key strings to values. */
    HashMap<String, T> toHashMap() {
        return new HashMap<String, T>(map);
    }
}
