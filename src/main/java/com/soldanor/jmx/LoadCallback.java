/*
 * Forwards clock callbacks to a time accumulator, recording tick delays as samples and events as
 * elapsed time tagged with the event code.
 */
package com.soldanor.jmx;

import com.soldanor.scheduling.ClockListener;
import com.soldanor.monitoring.TimeAccumulator;

class LoadCallback implements ClockListener {

    final TimeAccumulator sink;
    final Load load;

    LoadCallback(Load load, TimeAccumulator sink) {
        this.load = load;
        this.sink = sink;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.scheduling.ClockListener#onTick(long)
     */
    @Override
    public void onTick(long delay) {
        // The long delay is narrowed to int, so a delay outside the int range loses its high bits.
        this.sink.record((int) delay);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.scheduling.ClockListener#onEvent(int, long)
     */
    @Override
    public void onEvent(int event, long elapsed) {
        this.sink.recordElapsed(elapsed, event);
    }

}
