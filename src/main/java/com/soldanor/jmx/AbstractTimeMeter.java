/*
 * Gauge base that binds one scheduler at construction and obtains its value by handing that
 * scheduler to the subclass's measure method; it reports itself available only while the scheduler
 * is ready.
 */
package com.soldanor.jmx;

import com.soldanor.scheduling.SchedulerBase;
import com.soldanor.metrics.Gauge;

abstract class AbstractTimeMeter extends Gauge {

    private final SchedulerBase source;

    public AbstractTimeMeter(SchedulerBase scheduler) {
        this.source = scheduler;
    }

    public abstract long measure(SchedulerBase scheduler);

    @Override
    public final long getValue() {
        return measure(this.source);
    }

    @Override
    public boolean isAvailable() {
        return this.source.isReady();
    }
}
