package com.soldanor.jmx;

import com.soldanor.scheduling.ClockListener;
import com.soldanor.metrics.Counter;

class LoadCallback implements ClockListener {

    final Counter sink;
    final Load load;

    LoadCallback(Load load, Counter sink) {
        this.load = load;
        this.sink = sink;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.scheduling.ClockListener#onTick(long)
     */
    @Override
    public void onTick(long epoch) {
        this.sink.record((int) epoch);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.scheduling.ClockListener#onEvent(int, long)
     */
    @Override
    public void onEvent(int loop, long elapsed) {
        this.sink.recordElapsed(elapsed, loop);
    }

}
