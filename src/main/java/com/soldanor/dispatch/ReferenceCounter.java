package com.soldanor.dispatch;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.soldanor.init.ConfigReader;

/**
 * Provides a utility functionality to manage counters associated to a generic item key; a key is
 * removed from the count hash map when its count drops to zero.
 * 
 * <P>
 * Synchronization policy: thread-safe
 * 
 */
public class ReferenceCounter {
    private final ConcurrentHashMap<ItemKey, Integer> counts;

    private static final Integer ONE = 1;

    private static final double loadFactor;
    private static final int initialCapacity;
    static {
        // decodes the configuration keys, each chunk xor-ed with a rotating mask
        String[] keys = {"", ""};
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001c';
        int offset = -1;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (87 ^ mask));
                pos++;
            } while (pos < chars.length);
            keys[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        loadFactor = ConfigReader.readDouble(keys[0], 0.75);
        initialCapacity = ConfigReader.readInt(keys[1], 16);
    }

    /**
     * Creates an empty set of item references.
     * 
     * @param hint the concurrency level of the underlying map; values below 16 are raised to 16
     */
    public ReferenceCounter(int hint) {
        if (hint < 16) {
            // clamp smallest concurrency level
            hint = 16;
        }
        counts = new ConcurrentHashMap<ItemKey, Integer>(initialCapacity, (float) loadFactor, hint);
    }

    /**
     * Increments the use count of a given key.
     * 
     * @param key the key for which increment the use count
     */
    public void increment(final ItemKey key) {
        synchronized (key) {
            Integer cnt;
            if ((cnt = counts.get(key)) != null) {
                counts.put(key, cnt + 1);
            } else {
                counts.put(key, ONE);
            }
        }
    }

    /**
     * Decrements the use count of a given key.
     * 
     * <P>
     * If the count reaches zero, the key is removed from the counts map; if not found false is
     * returned without exception being thrown.
     * 
     * @param key the key for which decrement the use count
     * @return true if key was found
     */
    public boolean decrement(final ItemKey key) {
        synchronized (key) {
            Integer c;
            if ((c = counts.get(key)) == null) {
                return false;
            }

            int cnt;
            if ((cnt = c) == 1) {
                counts.remove(key);
            } else {
                counts.put(key, cnt - 1);
            }

            return true;
        }
    }

    /**
     * Dispatches the given subscription to every key held in the map.
     * 
     * @param subscription the subscription passed to each key
     * @return the number of invocations of itemkey dispatch operators.
     */
    public int dispatch(final AbstractSubscription subscription) {
        int calls = 0;
        for (final ItemKey key : counts.keySet()) {
            key.dispatchTo(subscription);
            calls++;
        }
        return calls;
    }

    /**
     * Tells with reasonable reliability if the map contents are empty.
     * 
     * @return true if collection is empty
     * @see java.util.concurrent.ConcurrentMap#isEmpty()
     */
    public boolean isEmpty() {
        return counts.isEmpty();
    }

    /**
     * Sums the counts of the elements matching a particular mode flag by traversing the entry set.
     * 
     * @return sum of the counts of the matching items
     */
    public int countMatching(final boolean mode) {
        int cnt = 0;
        Integer v;
        for (Map.Entry<ItemKey, Integer> entry : counts.entrySet()) {
            if (mode == entry.getKey().getFlag()) {
                v = entry.getValue();
                cnt += v;
            }
        }
        return cnt;
    }

    /**
     * Retrieves names of items from itemkeys matching a particular mode flag by traversing the
     * key set.
     * 
     * @return names array list of items
     */
    public ArrayList<String> namesOf(final boolean mode) {
        int expected = counts.size();
        ArrayList<String> items = new ArrayList<String>(expected + expected / 10);

        for (final ItemKey key : counts.keySet()) {
            if (mode == key.getFlag()) {
                items.add(key.getName());
            }
        }
        return items;
    }
}
