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

    /** @return the registry the given kind of listener registers with: the server-wide one */
    public static ListenerRegistry registryFor(Class<?> kind) {
        return new ListenerRegistry();
    }
}
