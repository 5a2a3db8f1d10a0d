/*
 * Clock listener whose tick and event callbacks do nothing; it keeps the load it was built with
 * but never reads it.
 */
package com.soldanor.jmx;

import com.soldanor.scheduling.ClockListener;

class NoOpLoadListener implements ClockListener {

    final Load load;

    NoOpLoadListener(Load load) {
        this.load = load;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.scheduling.ClockListener#onTick(long)
     */
    @Override
    public void onTick(long delay) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.scheduling.ClockListener#onEvent(int, long)
     */
    @Override
    public void onEvent(int event, long elapsed) {
    }

}
