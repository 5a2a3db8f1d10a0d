/*
 * Counts a stream's dropped updates by cause: each filtered notification raises the filtered
 * counter and each discarded one raises the discarded counter, and neither counter is lowered
 * here.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.UpdateListener;

class StreamStateListener implements UpdateListener {

    final Stream stream;

    StreamStateListener(Stream stream) {
        this.stream = stream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.UpdateListener#onFiltered()
     */
    @Override
    public void onFiltered() {
        Stream.filteredCounter(this.stream).increment();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.UpdateListener#onDiscarded()
     */
    @Override
    public void onDiscarded() {
        Stream.discardedCounter(this.stream).increment();
    }
}
