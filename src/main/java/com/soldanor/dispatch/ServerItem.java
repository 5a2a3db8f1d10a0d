package com.soldanor.dispatch;

import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item started on a data provider: it hands each update, as an
 * {@link IndexedItemCache}, to every subscriber counted by its {@link ReferenceCounter}.
 */
public class ServerItem {

    private final ItemRecord record;
    private final Mode mode;
    private final ItemHandle handle;
    final ReferenceCounter subscribers = new ReferenceCounter(16);
    private volatile boolean discarded;
    private volatile boolean snapshotDone;
    private volatile Map<String, DiffAlgorithm[]> diffOrder;

    ServerItem(ItemRecord record, Mode mode) {
        this.record = record;
        this.mode = mode;
        this.handle = new ItemHandle(record.id, this);
    }

    /** Returns the item of the handle, or null once it is discarded. */
    public static ServerItem fromHandle(ItemHandle handle) {
        ServerItem item = handle.item;
        return item == null || item.discarded ? null : item;
    }

    public String getName() {
        return record.id;
    }

    public ItemHandle getHandle() {
        return handle;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    void discard() {
        discarded = true;
    }

    public void declareFieldDiffOrder(Map<String, DiffAlgorithm[]> algorithms) {
        diffOrder = algorithms;
    }

    public void applyIndexedUpdate(IndexedItemEvent event, boolean isSnapshot) {
        subscribers.dispatch(new IndexedItemCache(record, event, null, System.currentTimeMillis(), isSnapshot && !snapshotDone, mode));
    }

    public void applyMapUpdate(Map event, boolean isSnapshot) {
        applyIndexedUpdate(new MapEvent(event), isSnapshot);
    }

    public void applyUpdate(ItemEvent event, boolean isSnapshot) {
        Map<Object, Object> values = new LinkedHashMap<>();
        for (Iterator<?> names = event.getNames(); names.hasNext(); ) {
            Object name = names.next();
            values.put(name, event.getValue((String) name));
        }
        applyMapUpdate(values, isSnapshot);
    }

    public void applyOldUpdate(OldItemEvent event, boolean isSnapshot) {
        Map<Object, Object> values = new LinkedHashMap<>();
        for (Enumeration<?> names = event.getNames(); names.hasMoreElements(); ) {
            Object name = names.nextElement();
            values.put(name, event.getValue((String) name));
        }
        applyMapUpdate(values, isSnapshot);
    }

    /** The snapshot is complete: later updates are not part of it. */
    public void endOfSnapshot() {
        snapshotDone = true;
    }

    /** Sends every subscriber an empty snapshot, which starts the item anew. */
    public void clearSnapshot() {
        snapshotDone = false;
        applyMapUpdate(Map.of(), true);
    }

    /** A field-to-value map read by field index, in the map's order. */
    private static final class MapEvent implements IndexedItemEvent {

        private final Object[] names;
        private final Map<?, ?> values;

        MapEvent(Map<?, ?> values) {
            this.values = values;
            this.names = values.keySet().toArray();
        }

        public int getMaximumIndex() {
            return names.length - 1;
        }

        public int getIndex(String name) {
            for (int i = 0; i < names.length; i++)
                if (names[i].equals(name))
                    return i;
            return -1;
        }

        public String getName(int index) {
            return String.valueOf(names[index]);
        }

        public Object getValue(int index) {
            return values.get(names[index]);
        }

        public String toString() {
            return values.toString();
        }
    }
}
