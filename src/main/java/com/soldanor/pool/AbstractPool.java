/*
 * Base for pools that file items by an int priority and return them from the high end, the low end
 * or near a given priority. A static initializer reads three settings once, and create uses them
 * to choose the concrete pool: IndexedPool when the indexed flag is set, otherwise a TimedPool
 * whose arguments depend on the timed flag and the interval. Each instance may own a PoolStats,
 * which subclasses update and getStats exposes.
 */
package com.soldanor.pool;

import com.soldanor.init.ConfigReader;

public abstract class AbstractPool<T> {
    
    static {
        // Fills cn with three configuration keys by unmasking chunks of s; each later chunk's
        // length is read from the character just before it, and the keys name the settings read at
        // the end of this block.
        String[] cn = {"", "", ""};
        int n = 0;
        String s = "";
        int l = s.length();
        char ch = 0x15;
        int j = -0x1;
        while (l > 0) {
            final char[] a = s.substring(++j, j + ch).toCharArray();
            int i = 0;
            // each character is unmasked with a key chosen by its position
            do {
                int key;
                switch (i % 0x7) {
                    case 0 :
                        key = 0xd;
                        break;
                    case 1 :
                        key = 0x54;
                        break;
                    case 2 :
                        key = 0x1a;
                        break;
                    case 3 :
                        key = 0x73;
                        break;
                    case 4 :
                        key = 0xc;
                        break;
                    case 5 :
                        key = 0x78;
                        break;
                    default :
                        key = 0x6b;
                        break;
                }
                a[i] = (char)(a[i] ^ (0x25 ^ key));
                i++;
            } while (i < a.length);
            cn[n++] = new String(a).intern();
            if ((j += ch) >= l) {
            	break;
            }
            ch = s.charAt(j);
        }
        useIndexedPool = ConfigReader.readBoolean(cn[0x2], "", false);
        useTimedPool = ConfigReader.readBoolean(cn[0], "", false);
        timedInterval = ConfigReader.readLong(cn[0x1], 0L);
    }

    private static final boolean useIndexedPool;
    
    private static final boolean useTimedPool;
    
    private static final long timedInterval;
    
    public static <T> AbstractPool<T> create(boolean withStats) {
        AbstractPool<T> result;
        // The indexed flag takes precedence, and the timed flag is consulted only when it is
        // false. The configured interval reaches only the non-timed branch; the timed branch
        // passes 0L.
        if (useIndexedPool) {
            result = new IndexedPool<T>(withStats);
        } else if (useTimedPool) {
            result = new TimedPool<T>(true, 0L, withStats);
        } else {
            result = new TimedPool<T>(false, timedInterval, withStats);
        }
        return result;
    }
    
    /**
     * Null when statistics are off, so subclasses null-check it before counting.
     */
    protected final PoolStats stats;
    
    protected AbstractPool(boolean withStats) {
        super();
        if (withStats) {
            stats = new PoolStats();
        } else {
            stats = null;
        }
    }
    
    public PoolStats getStats() {
        return stats;
    }
    
    public abstract boolean offer(T info, int priority);
    
    public abstract T pollHigh();
    
    public abstract T pollLow();
    
    public abstract T pollNear(int priority);
    
    public abstract int ceiling(int n);
    
    public abstract int size();
}
