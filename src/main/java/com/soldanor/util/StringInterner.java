package com.soldanor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares equal strings while they are in use, counting their users.
 */
public class StringInterner {

    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Integer> users = new HashMap<>();

    /** @return the shared string equal to the given one; the caller becomes one of its users */
    public synchronized String acquire(String s) {
        String shared = strings.computeIfAbsent(s, k -> k);
        users.merge(shared, 1, Integer::sum);
        return shared;
    }

    /** Ends one use of the given string; the last use forgets it. */
    public synchronized void release(String s) {
        if (users.merge(s, -1, Integer::sum) <= 0) {
            users.remove(s);
            strings.remove(s);
        }
    }
}
