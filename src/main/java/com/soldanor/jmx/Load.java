/*
 * Collects server load figures for JMX by registering thread pools, scheduling branches, selector
 * pools and NIO write stats through the attach methods. Each registration adds a task to a
 * SampleGroup or stores a reference, and the getters read totals or maxima from those. takeSample
 * refreshes the sleep and wait timers, records each sampled pool's wake time and snapshots the
 * write stats. The thread pool map is shared with the sampler and the getters, and every access to
 * it locks the map. A static sentinel array controls whether pools go into one stage or into every
 * stage they accept, and how far the pool loops iterate.
 */
package com.soldanor.jmx;

import com.soldanor.scheduling.DefaultBranch;
import com.soldanor.scheduling.LoggingBase;
import com.soldanor.scheduling.SchedulerBase;
import com.soldanor.scheduling.TaskHandle;
import com.soldanor.dispatch.events.nio.NioWriteSnapshot;
import com.soldanor.dispatch.events.nio.NioWriteStats;
import com.soldanor.init.DebugFlag;
import com.soldanor.monitoring.SampleGroup;
import com.soldanor.monitoring.SampledMBean;
import com.soldanor.monitoring.TimeAccumulator;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Load extends SampledMBean implements LoadMBean {

    /**
     * Each of these is set at most once by attachThreadPool, which asserts it is still null; until
     * then the matching getter returns 0.
     */
    private volatile SchedulerBase snapshotPool;
    private volatile SchedulerBase eventsPool;
    /**
     * Stage queue groups filled by attachThreadPool with one PoolTask per pool and read by the
     * getQueueStage getters through getTotal, narrowed to int.
     */
    private final SampleGroup pumpQueue = new SampleGroup();
    private final SampleGroup acceptQueue = new SampleGroup();
    private final SampleGroup handshakeQueue = new SampleGroup();
    private final SampleGroup mpnExecutorQueue = new SampleGroup();
    private final SampleGroup mpnNotifierQueue = new SampleGroup();
    private final SampleGroup poolQueue = new SampleGroup();
    private final SampleGroup activePooled = new SampleGroup();
    private final SampleGroup waitingPooled = new SampleGroup();
    private final SampleGroup totalPooled = new SampleGroup();
    /**
     * Refreshed from writeStats by takeSample, so it stays null, and its getters report 0, until
     * the first sample after attachWriteStats.
     */
    private volatile NioWriteSnapshot nioWriteStats;
    private volatile NioWriteStats writeStats;
    private final SampleGroup nioSelectorQueue = new SampleGroup();
    private final SampleGroup delayTimer = new SampleGroup();
    private final TimeAccumulator sleepSource = new TimeAccumulator();
    /**
     * Fed through sleepSource by the LoadCallback installed on sleep-based branches, and read
     * through getExtraSleepMillis; waitTimer works the same way for wait-based branches.
     */
    private final com.soldanor.monitoring.TimeSampler sleepTimer = new com.soldanor.monitoring.TimeSampler(sleepSource, false);
    private final TimeAccumulator waitSource = new TimeAccumulator();
    private final com.soldanor.monitoring.TimeSampler waitTimer = new com.soldanor.monitoring.TimeSampler(waitSource, false);
    /**
     * Keyed by pool name; every read and write locks the map itself, not this object.
     */
    private final HashMap<String, PoolEntry> threadPools = new HashMap<String, PoolEntry>();

    private Load() {

    }

    /**
     * Creates the load MBean.
     */
    public static Load create() {
        return new Load();
    }

    /**
     * Every branch adds a SamplingTask to delayTimer; sleep-based is checked before wait-based, so
     * a branch reporting both feeds only the sleep timer.
     */
    public void attachPerformanceCollector(DefaultBranch branch) {
        this.delayTimer.add(new SamplingTask(this, branch));
        // Pick the accumulator for the extra sleep or wait time
        TimeAccumulator accumulator = null;
        if (branch.isSleepBased())
            accumulator = sleepSource;
        else if (branch.isWaitBased())
            accumulator = waitSource;
        else {
            // A branch that is neither sleep- nor wait-based still gets a listener, so it is never
            // left with none set here.
            branch.setDelayListener(new NoOpLoadListener(this));
            return;
        }
        branch.setDelayListener(new LoadCallback(this, accumulator));
    }

    /**
     * Requires a pool with name poolName to have been registered earlier by attachThreadPool.
     */
    public void attachQueuePerformanceCollector(LoggingBase collector, String poolName) {
        synchronized (threadPools) {
            PoolEntry entry = threadPools.get(poolName);
            // Assertions run only with -ea; without them an unregistered name makes entry null and
            // the next line throws NullPointerException.
            assert entry != null;
            entry.attachCollector(collector);
        }
    }

    public void attachThreadPool(SchedulerBase pool) {
        // Read once before the stage chain, so the replacement made at the end of this call only
        // affects later calls.
        String[] sentinel = getSentinelArray();
        PoolEntry entry = new PoolEntry(this, pool);
        synchronized (this.threadPools) {
            // The same pool object attached twice is skipped, but a different pool under an
            // existing name reaches the put, which fails the assertion with -ea and otherwise
            // replaces the earlier entry.
            PoolEntry prev = threadPools.get(pool.getName());
            // A context attached again (e.g. one shared context) is already counted.
            if (prev != null && prev.pool == pool)
                return;
            prev = threadPools.put(pool.getName(), entry);
            assert prev == null;
        }
        // Activated outside the lock, after the entry is already visible to takeSample and
        // getThreadPools.
        entry.activate();
        final PoolTask task = new PoolTask(this, pool);
        // With a sentinel set, only the first matching stage is registered
        stages: {
            // Example: a pool accepting both ACCEPT and PUMP joins only acceptQueue while the
            // sentinel is non-null, but joins acceptQueue and pumpQueue when it is null.
            if (pool.accepts(TaskHandle.ACCEPT)) {
                this.acceptQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            // SERVER pools share acceptQueue with ACCEPT pools, so getQueueStageHTTPAccept sums
            // both kinds.
            if (pool.accepts(TaskHandle.SERVER)) {
                this.acceptQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.SNAPSHOT)) {
                // Snapshot and events pools are kept as single references; without -ea a second
                // matching pool overwrites the first.
                assert snapshotPool == null;
                snapshotPool = pool;
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.EVENTS)) {
                assert eventsPool == null;
                eventsPool = pool;
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.PUMP)) {
                this.pumpQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.SSL)) {
                // Allows at most two handshake pools when assertions are on.
                assert this.handshakeQueue.size() < 2;
                this.handshakeQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.MPN_EXECUTOR)) {
                this.mpnExecutorQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.MPN_TAKEOVER)) {
                // MPN_TAKEOVER pools are counted in the same group as MPN_EXECUTOR pools.
                this.mpnExecutorQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            if (pool.accepts(TaskHandle.MPN_NOTIFIER)) {
                this.mpnNotifierQueue.add(task);
                if (sentinel != null)
                    break stages;
            }
            // Reached by every pool when the sentinel is null, but only by pools matching no stage
            // when it is set, so with -ea every pool must then accept OTHER.
            assert pool.accepts(TaskHandle.OTHER);
        }
        // Adjust sentinel
        if (DebugFlag.get() != null) {
            // The sentinel is static, so this new non-null array applies to every Load instance;
            // only its null-ness is ever checked.
            setSentinelArray(new String[4]);
        }
    }

    public void attachWriteStats(NioWriteStats stats) {
        this.writeStats = stats;
    }

    public void attachSelectorPool(NioWriteStats selectorPool) {
        this.nioSelectorQueue.add(new SelectorTask(this, selectorPool));
    }

    @Override
    public void takeSample() {
        // Read once, so one call either visits all pools or stops after the first.
        String[] sentinel = getSentinelArray();
        this.sleepTimer.sample();
        this.waitTimer.sample();
        // Pooled threads utilization
        synchronized (this.threadPools) {
            for (Iterator<Map.Entry<String, PoolEntry>> i = this.threadPools.entrySet().iterator(); i.hasNext();) {
                final PoolEntry entry = i.next().getValue();
                long wakeTime = entry.pool.getWakeTime();
                // Only pools with a sink record a reading, each as one count with the current wake
                // time.
                if (entry.sink != null)
                    entry.counter.record(1L, wakeTime);
                // A pool no longer ready, with zero wake time, is dropped after its last reading is
                // recorded. It then leaves getThreadPools and the average wait.
                if (wakeTime == 0 && !entry.pool.isReady())
                    i.remove();
                // With a null sentinel only the first pool in HashMap order is sampled or removed
                // on each call.
                if (sentinel == null)
                    break;
            }
        }
        if (writeStats != null) {
            nioWriteStats = writeStats.takeSnapshot();
        }
    }

    // BEGIN Standard MBean interface -----------------------------------------
    @Override
    public Integer getTotalJVMThreads() {
        // Counts threads of the whole JVM, not only the pooled ones.
        return com.soldanor.core.JvmThreads.count();
    }

    @Override
    public Integer getTotalPoolQueue() {
        return (int) this.poolQueue.getTotal();
    }

    @Override
    public Integer getTotalPooledThreads() {
        return (int) this.totalPooled.getTotal();
    }

    @Override
    public Integer getActivePooledThreads() {
        return (int) this.activePooled.getTotal();
    }

    @Override
    public Integer getWaitingPooledThreads() {
        return (int) this.waitingPooled.getTotal();
    }

    @Override
    public Integer getQueueStageSnapshot() {
        // Reads the snapshot pool's own total directly, not a sampled group.
        return this.snapshotPool != null ? this.snapshotPool.getTotal() : 0;
    }

    @Override
    public Integer getQueueStageEvents() {
        return this.eventsPool != null ? this.eventsPool.getTotal() : 0;
    }

    @Override
    public Integer getQueueStagePump() {
        return (int) this.pumpQueue.getTotal();
    }

    @Override
    public Integer getQueueStageHTTPAccept() {
        return (int) this.acceptQueue.getTotal();
    }

    @Override
    public Integer getQueueStageMPNExecutor() {
        return (int) this.mpnExecutorQueue.getTotal();
    }

    @Override
    public Integer getQueueStageMPNNotifier() {
        return (int) this.mpnNotifierQueue.getTotal();
    }

    @Override
    public Integer getQueueStageHandshake() {
        return (int) this.handshakeQueue.getTotal();
    }

    @Override
    public List<String> getThreadPools() {
        // Names are copied under the lock, so callers iterate the list without holding it; order
        // follows the HashMap.
        final ArrayList<String> tmp = new ArrayList<String>();
        synchronized (this.threadPools) {
            tmp.addAll(this.threadPools.keySet());
        }
        return tmp;
    }

    @Override
    public Integer getCurrentNIOWriteQueue() {
        return this.nioWriteStats != null ? this.nioWriteStats.queueLength : 0;
    }

    @Override
    public Long getCurrentNIOWriteQueueWait() {
        return this.nioWriteStats != null ? this.nioWriteStats.queueWait : 0L;
    }

    @Override
    public Integer getActiveNIOWriteSelectors() {
        // Reads the live writeStats rather than the last snapshot, so it can be more recent than
        // the queue figures.
        return this.writeStats != null ? this.writeStats.getActiveSelectors() : 0;
    }

    @Override
    public Integer getTotalNIOSelectors() {
        return (int) this.nioSelectorQueue.getTotal();
    }

    @Override
    public Integer getExtraSleepMillis() {
        return (int) this.sleepTimer.getValue();
    }

    @Override
    public Integer getExtraWaitMillis() {
        return (int) this.waitTimer.getValue();
    }

    @Override
    public Integer getAveragePoolQueueWait() {
        // Averages the per-pool averages without weighting: pools averaging 100 and 300 give 200
        // however many readings each holds.
        String[] sentinel = getSentinelArray();
        double totalNanos = 0.0;
        int sampledPools = 0;
        synchronized (this.threadPools) {
            for (Iterator<Map.Entry<String, PoolEntry>> i = this.threadPools.entrySet().iterator(); i.hasNext();) {
                PoolEntry entry = i.next().getValue();
                if (entry.sink != null) {
                    totalNanos += entry.counter.getAverage();
                    sampledPools++;

                }
                if (sentinel == null)
                    break;
            }
        }
        // No pool with a sink yields 0 instead of dividing by zero.
        if (sampledPools == 0)
            return 0;
        return (int) (totalNanos / sampledPools);
    }

    @Override
    public Integer getDelayMillis() {
        // Takes the largest delay across branches, not their sum.
        return (int) this.delayTimer.getMaximum();
    }
    // END Standard MBean interface -------------------------------------------

    // BEGIN operation interface ----------------------------------------------
    private static void setThreadInspection(boolean on) {
        // Each JVM-wide setting is changed only when supported, since the ThreadMXBean setters
        // throw UnsupportedOperationException otherwise.
        if (ManagementFactory.getThreadMXBean().isThreadContentionMonitoringSupported())
            ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(on);
        if (ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported())
            ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(on);
    }

    @Override
    public void enableThreadInspection() {
        setThreadInspection(true);
    }

    @Override
    public void disableThreadInspection() {
        setThreadInspection(false);
    }
    // END operation interface ------------------------------------------------

    static SampleGroup getPoolQueue(Load load) {
        // Package-level access to these groups; nothing in this class adds tasks to them, so their
        // totals depend on other classes in the package.
        return load.poolQueue;
    }

    static SampleGroup getActivePooled(Load load) {
        return load.activePooled;
    }

    static SampleGroup getWaitingPooled(Load load) {
        return load.waitingPooled;
    }

    static SampleGroup getTotalPooled(Load load) {
        return load.totalPooled;
    }

    /**
     * Static and unsynchronized, shared by all instances; passing null switches attachThreadPool
     * to all matching stages and the pool loops to the first entry only.
     */
    public static void setSentinelArray(String[] sentinel) {
        sentinelArray = sentinel;
    }

    public static String[] getSentinelArray() {
        return sentinelArray;
    }

    private static String[] sentinelArray;

    static {
        // Runs after the field declaration, which has no initializer, so the default is a non-null
        // array: first-match stage registration and full pool iteration.
        if (getSentinelArray() == null)
            setSentinelArray(new String[3]);
    }
}
