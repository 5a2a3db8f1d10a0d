package com.soldanor.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server-wide listeners.
 */
public class ListenerRegistry {

    private static final List<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(Object listener) {
        listeners.add(listener);
    }
}
