/*
 * Keeps items in one bin per entry of bucketBounds, a sorted table of priority thresholds built
 * once from three configured shift settings. offer puts an item in the bin with the largest bound
 * not above its priority, then widens the highIndex/lowIndex range. pollHigh and pollLow scan
 * inward from those indices and move them to where the scan stopped. pollNear tries a few bins at
 * or above a priority, and ceiling rounds a value up to the next bound.
 */
package com.soldanor.pool;

import com.soldanor.init.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class IndexedPool<T> extends AbstractPool<T> {
    
    static {
        // Builds the three configuration keys in cn the same way AbstractPool does; they name the
        // settings read below.
        String[] cn = {"", "", ""};
        int n = 0;
        String s = "";
        int l = s.length();
        char ch = 0x10;
        int j = -0x1;
        while (l > 0) {
            final char[] a = s.substring(++j, j + ch).toCharArray();
            int i = 0;
            // each character is unmasked with a key chosen by its position
            do {
                int key;
                switch (i % 0x7) {
                    case 0 :
                        key = 0x34;
                        break;
                    case 1 :
                        key = 0x66;
                        break;
                    case 2 :
                        key = 0x17;
                        break;
                    case 3 :
                        key = 0x24;
                        break;
                    case 4 :
                        key = 0x72;
                        break;
                    case 5 :
                        key = 0x2c;
                        break;
                    default :
                        key = 0x5a;
                        break;
                }
                a[i] = (char)(a[i] ^ (0x2e ^ key));
                i++;
            } while (i < a.length);
            cn[n++] = new String(a).intern();
            if ((j += ch) >= l) {
            	break;
            }
            ch = s.charAt(j);
        }
        // topShift is kept as the read value minus one, so a read of 4 gives 3.
        topShift = ConfigReader.readInt(cn[0], 0x4) - 0x1;
        baseShift = ConfigReader.readInt(cn[0x1], 0x4);
        probeWindow = ConfigReader.readInt(cn[0x2], 0x2);
    }

    /**
     * Base-2 log of how many bounds each power-of-two range is split into once the range is wide
     * enough.
     */
    private static final int topShift;
    
    /**
     * Lowest exponent covered, and the base-2 log of the finest gap between bounds.
     */
    private static final int baseShift;
    
    private static final int probeWindow;
    
    private static final int[] bucketBounds;
    
    static {
        // Each exponent b from baseShift to 30 adds pow bounds starting at 2^b, spaced 2^estep
        // apart. With topShift 3 and baseShift 4: 16; 32, 48; 64 to 112 by 16; 128 to 240 by 16;
        // 256 to 480 by 32. Every bound stays below 2^31.
        ArrayList<Integer> bounds = new ArrayList<Integer>();
        
        for (int b = baseShift; b < 31; b++) {
            int bstep = 0x1 << b;
            int estep;
            int pow;
            if (b - topShift >= baseShift) {
                pow = 0x1 << topShift;
                estep = b - topShift;
            } else {
                pow = 0x1 << b - baseShift;
                estep = baseShift;
            }
            
            for (int e = 0; e < pow; e++) {
                bounds.add(bstep + (e << estep));
            }
        }
        bucketBounds = new int[bounds.size()];
        assert bounds.size() > 0;
        for (int s = 0; s < bounds.size(); s++) {
            bucketBounds[s] = bounds.get(s);
            assert s <= 0 || bucketBounds[s] > bucketBounds[s - 0x1];
        }
    }
    
    /**
     * Finds the smallest bound at or above n from binarySearch's insertion point. With bounds 16,
     * 32, 48, n=40 gives 2 and n=32 gives 1. Any n above the last bound gives -1.
     */
    private static int ceilIndex(int n) {
        int k = Arrays.binarySearch(bucketBounds, n);
        if (k >= 0) {
            return k;
        }
        k = -(k + 0x1);
        if (k < bucketBounds.length) {
            return k;
        }
        return -0x1;
    }
    
    /**
     * Finds the largest bound at or below n. With bounds 16, 32, 48, n=40 gives 1, and any n under
     * 16 gives -1.
     */
    private static int floorIndex(int n) {
        int k = Arrays.binarySearch(bucketBounds, n);
        if (k >= 0) {
            return k;
        }
        k = -(k + 0x1);
        if (k > 0) {
            return k - 0x1;
        }
        return -0x1;
    }
    
    /**
     * Bin k holds priorities from bucketBounds[k] up to the next bound; the last bin has no upper
     * limit.
     */
    private final Bin<T>[] bins;
    
    @SuppressWarnings("unchecked")
    public IndexedPool(boolean withStats) {
        super(withStats);
        bins = (Bin<T>[])new Bin<?>[bucketBounds.length];
        for (int b = 0; b < bins.length; b++) {
            bins[b] = new Bin<T>(null);
        }
        // highIndex -1 sitting below lowIndex bins.length marks the empty range.
        highIndex.set(-0x1);
        lowIndex.set(bins.length);
    }
    
    /**
     * Atomic max: retries the compare-and-set until highIndex is at least newIndex, so this method
     * only raises it.
     */
    private void raiseHigh(int newIndex) {
        int mode = PoolStats.getMode();
        int high;
        while ((high = highIndex.get()) < newIndex) {
            if (highIndex.compareAndSet(high, newIndex) && mode == 0) {
                break;
            }
        }
    }
    
    private void lowerLow(int newIndex) {
        int mode = PoolStats.probe();
        int low;
        while ((low = lowIndex.get()) > newIndex) {
            if (lowIndex.compareAndSet(low, newIndex) && mode != 0) {
                break;
            }
        }
    }
    
    /**
     * Lowers highIndex to where pollHigh stopped. If modCount changed after the value above
     * newIndex was replaced, a racing offer may have raised highIndex to its own bin just before
     * the set, so oldIndex is restored to keep that bin in range.
     */
    private void advanceHigh(int newIndex, int snapshot) {
        if (modCount.get() != snapshot) {
            return;
        }
        int oldIndex = highIndex.getAndSet(newIndex);
        if (oldIndex > newIndex) {
            if (modCount.get() != snapshot) {
                modCount.incrementAndGet();
                raiseHigh(oldIndex);
                opCount.incrementAndGet();
            }
        }
    }
    
    private void retreatLow(int newIndex, int snapshot) {
        if (modCount.get() != snapshot) {
            return;
        }
        int oldIndex = lowIndex.getAndSet(newIndex);
        if (oldIndex < newIndex) {
            if (modCount.get() != snapshot) {
                modCount.incrementAndGet();
                lowerLow(oldIndex);
                opCount.incrementAndGet();
            }
        }
    }
    
    private final AtomicInteger highIndex = new AtomicInteger();
    
    private final AtomicInteger lowIndex = new AtomicInteger();
    
    /**
     * Raised by offer before it widens the range, and by any restoring advanceHigh or retreatLow.
     */
    private final AtomicInteger modCount = new AtomicInteger(0);
    
    private final AtomicInteger opCount = new AtomicInteger(0);
    
    @Override
    public boolean offer(T info, int priority) {
        int mode = PoolStats.getMode();
        boolean result;
        // A priority under the first bound has no bin, so the item is refused with false.
        int index = floorIndex(priority);
        if (stats != null) {
            if (index != -0x1) {
                stats.accepted.incrementAndGet();
                if (mode == 0) {
                    stats.rejected.incrementAndGet();
                }
            } else {
                stats.rejected.incrementAndGet();
            }
        }
        if (index == -0x1) {
            result = false;
        } else {
            bins[index].add(info);
            // modCount rises before the range widens, so an advanceHigh or retreatLow that checks
            // it afterwards sees this offer.
            modCount.incrementAndGet();
            raiseHigh(index);
            lowerLow(index);
            opCount.incrementAndGet();
            result = true;
        }
        return result;
    }

    @Override
    public T pollHigh() {
        int mode = PoolStats.getMode();
        T result = null;
        int snapshot = opCount.get();
        int start = highIndex.get();
        int index = start;
        // With a nonzero PoolStats mode, the loop scans down to the first bin that yields an item;
        // with mode 0, only the start bin is tried.
        while (index >= 0x0) {
            result = bins[index].poll();
            if (result != null && mode != 0) {
                break;
            }
            index--;
            if (mode == 0) {
                break;
            }
        }
        // index is now the bin that gave the item. If every bin was empty it is -1, which resets
        // highIndex to its empty marker.
        if (index < start) {
            advanceHigh(index, snapshot);
        }
        if (result == null) {
            return null;
        } else {
            if (stats != null) {
                stats.removed.incrementAndGet();
            }
            return result;
        }
    }

    @Override
    public T pollLow() {
        int mode = PoolStats.getMode();
        T result = null;
        int snapshot = opCount.get();
        int start = lowIndex.get();
        int index = start;
        // Same scan as pollHigh, moving upward; if every bin is empty the scan ends at
        // bins.length, which is lowIndex's empty marker.
        while (index < bins.length) {
            result = bins[index].poll();
            if (result != null && mode != 0) {
                break;
            }
            index++;
            if (mode == 0) {
                break;
            }
        }
        if (index > start) {
            retreatLow(index, snapshot);
        }
        if (result == null) {
            return null;
        } else {
            if (stats != null) {
                stats.removed.incrementAndGet();
            }
            return result;
        }
    }

    @Override
    public T pollNear(int priority) {
        int mode = PoolStats.probe();
        T result = null;
        int index;
        
        // When probe returns 0, bins from the first bound at or above priority through probeWindow
        // more are tried, stopping at the first item; otherwise only that first bin is tried.
        // highIndex, lowIndex and the removed count are left unchanged.
        index = ceilIndex(priority);
        if (index != -0x1) {
            int end = index + probeWindow;
            while (index <= end && index < bins.length) {
                result = bins[index].poll();
                if (result != null && mode == 0) {
                    break;
                }
                index += 0x1;
                if (mode != 0) {
                    break;
                }
            }
        }
        if (stats != null) {
            stats.recordSample(result != null);
        }
        return result;
    }

    @Override
    public int ceiling(int n) {
        // With bounds 16, 32, 48, n=40 gives 48 and n=32 gives 32. Any n above the last bound
        // comes back unchanged.
        int index = ceilIndex(n);
        if (index != -0x1) {
            assert bucketBounds[index] >= n;
            return bucketBounds[index];
        } else {
            return n;
        }
    }

    @Override
    public int size() {
        int mode = PoolStats.probe();
        int result = 0;
        int index = 0;
        // When probe returns 0, all bins are summed; otherwise only bin 0 is counted.
        while (index < bins.length) {
            result += bins[index].size();
            index += 0x1;
            if (mode != 0) {
                break;
            }
        }
        return result;
    }
}
