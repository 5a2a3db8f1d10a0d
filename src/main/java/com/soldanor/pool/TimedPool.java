package com.soldanor.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Pool keeping one {@link Bin} per exact priority.
 */
class TimedPool<T> extends AbstractPool<T> {

    private final ConcurrentSkipListMap<Integer, Bin<T>> bins = new ConcurrentSkipListMap<Integer, Bin<T>>();

    TimedPool(boolean timed, long interval, boolean withStats) {
        super(withStats);
    }

    @Override
    public boolean offer(T info, int priority) {
        bins.computeIfAbsent(priority, p -> new Bin<T>(null)).add(info);
        if (stats != null) {
            stats.accepted.incrementAndGet();
        }
        return true;
    }

    private T pollFrom(Iterable<Bin<T>> order) {
        for (Bin<T> bin : order) {
            T result = bin.poll();
            if (result != null) {
                if (stats != null) {
                    stats.removed.incrementAndGet();
                }
                return result;
            }
        }
        return null;
    }

    @Override
    public T pollHigh() {
        return pollFrom(bins.descendingMap().values());
    }

    @Override
    public T pollLow() {
        return pollFrom(bins.values());
    }

    @Override
    public T pollNear(int priority) {
        T result = pollFrom(bins.tailMap(priority, true).values());
        if (stats != null) {
            stats.recordSample(result != null);
        }
        return result;
    }

    @Override
    public int ceiling(int n) {
        return n;
    }

    @Override
    public int size() {
        int result = 0;
        for (Map.Entry<Integer, Bin<T>> e : bins.entrySet()) {
            result += e.getValue().size();
        }
        return result;
    }
}
