package com.soldanor.dispatch.events.nio;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;

/**
 * Statistics of a {@link SelectorLoop}: counts over the current report
 * interval and peaks over the current check period.
 */
public class LoopStats {

    public long lastReport;
    public long selectCount;
    public long keyCount;
    public long idleSelects;
    public long waitTime;
    public long maxWait;
    public long maxCycle;

    /** Starts a new report interval at the given time. */
    public void resetInterval(long now) {
        lastReport = now;
        selectCount = 0;
        keyCount = 0;
        idleSelects = 0;
        waitTime = 0;
    }

    /** Logs the figures of the interval ending at the given time, at INFO level, or DEBUG if info is false. */
    public void report(Logger log, long now, boolean info) {
        log.log(info ? LogLevel.INFO : LogLevel.DEBUG, "selects " + selectCount + " (idle " + idleSelects
                + ") in " + (now - lastReport) + " ms, keys/select "
                + (selectCount == 0 ? 0 : keyCount / selectCount) + ", wait " + waitTime + " ms, max wait "
                + maxWait + " ms, max cycle " + maxCycle + " ms");
    }

    /** Ends a check period: the peaks start over. */
    public void flush() {
        maxWait = 0;
        maxCycle = 0;
    }
}
