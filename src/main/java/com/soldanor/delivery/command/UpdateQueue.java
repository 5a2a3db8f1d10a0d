package com.soldanor.delivery.command;

import com.soldanor.dispatch.AbstractSubscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The updates of a COMMAND-mode item waiting to be sent, in arrival order; a key just sent may be held
 * back until its deadline.
 */
class UpdateQueue {

    private final boolean timed;
    private final ArrayList<AbstractSubscription> entries = new ArrayList<AbstractSubscription>();
    private final HashMap<String, Long> deadlines = new HashMap<String, Long>();
    /** The snapshot entries that a later entry of the same key made useless. */
    private final Set<AbstractSubscription> useless = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * @param timed true when keys are held back until their deadlines
     */
    UpdateQueue(boolean timed) {
        this.timed = timed;
    }

    void enqueue(AbstractSubscription update) {
        String key = key(update);
        for (AbstractSubscription queued : entries) {
            if (key != null && queued.isSnapshot() && key.equals(key(queued))) {
                useless.add(queued);
            }
        }
        entries.add(update);
    }

    /** @return this queue: its entries are kept in order as they come */
    UpdateQueue rebuild() {
        return this;
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    /** @return the number of entries that will be sent */
    int size() {
        return entries.size() - useless.size();
    }

    /** @return true while keys are held back */
    boolean isStale() {
        return !deadlines.isEmpty();
    }

    /** Holds no key back any longer. */
    void reset() {
        deadlines.clear();
    }

    /** @return the first entry that may be sent at the given time, or null */
    AbstractSubscription next(long time) {
        for (AbstractSubscription update : entries) {
            Long deadline = deadlines.get(key(update));
            if (!useless.contains(update) && (deadline == null || deadline <= time)) {
                return update;
            }
        }
        return null;
    }

    /** Removes and returns the first entry that may be sent at the given time, or null. */
    AbstractSubscription take(long time) {
        AbstractSubscription update = next(time);
        entries.remove(update);
        return update;
    }

    /** @return the number of snapshot entries that a later entry of the same key made useless */
    int pendingSnapshots() {
        return useless.size();
    }

    /** Removes the given number of the useless snapshot entries, the earliest first. */
    void discard(int count) {
        Iterator<AbstractSubscription> i = entries.iterator();
        for (int n = 0; n < count && i.hasNext();) {
            if (useless.remove(i.next())) {
                i.remove();
                n++;
            }
        }
    }

    /**
     * Holds the given key back until the given time; a time of 0 lets it go, a null key lets all go.
     */
    void setKeyDeadline(String key, long deadline) {
        if (key == null) {
            deadlines.clear();
        } else if (deadline == 0 || !timed) {
            deadlines.remove(key);
        } else {
            deadlines.put(key, deadline);
        }
    }

    /** @return the number of keys queued, at least 1 */
    int timedCapacity() {
        HashSet<String> keys = new HashSet<String>();
        for (AbstractSubscription update : entries) {
            keys.add(key(update));
        }
        return Math.max(keys.size(), 1);
    }

    /** @return 1: without deadlines one entry at a time is due */
    int untimedCapacity() {
        return 1;
    }

    /** @return the earliest deadline of a key held back, or 0 when none is */
    long earliestTimestamp() {
        long earliest = 0;
        for (long deadline : deadlines.values()) {
            if (earliest == 0 || deadline < earliest) {
                earliest = deadline;
            }
        }
        return earliest;
    }

    private static String key(AbstractSubscription update) {
        return update == CommandItemDelivery.END_OF_SNAPSHOT || update == CommandItemDelivery.CLEAR_SNAPSHOT
                ? null : CommandItemDelivery.keyOf(update);
    }
}
