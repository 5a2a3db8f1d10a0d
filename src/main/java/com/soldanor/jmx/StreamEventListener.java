/*
 * Keeps a stream's rate statistics and update counters in step with buffer handler callbacks.
 * setMinRate and setMaxRate act as a paired add and remove of one rate setting. Push and sent
 * notifications go to the stream's updates manager, and each resize is counted with the previous
 * size recorded.
 */
package com.soldanor.jmx;

import com.soldanor.i.buffer.DoubleHandler;

class StreamEventListener implements DoubleHandler {

    final Stream stream;

    StreamEventListener(Stream stream) {
        this.stream = stream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.DoubleHandler#setMaxRate(double)
     */
    @Override
    public void setMaxRate(double value) {
        // Zero or below means no limit, which is counted separately and kept out of the rate
        // statistics. Other values are truncated to int (12.7 becomes 12), so removal pairs up
        // only with the value added earlier.
        if (value <= 0) {
            Stream.unlimitedCounter(this.stream).decrement();
        } else {
            Stream.rateStats(this.stream).remove((int) value);
        }
        // The overall rate counter is lowered for any value, mirroring the increment in
        // setMinRate.
        Stream.UpdatesManager.rateCounter(Stream.updatesManager(this.stream)).decrement();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.DoubleHandler#setMinRate(double)
     */
    @Override
    public void setMinRate(double value) {
        if (value <= 0) {
            Stream.unlimitedCounter(this.stream).increment();
        } else {
            Stream.rateStats(this.stream).add((int) value);
        }
        Stream.UpdatesManager.rateCounter(Stream.updatesManager(this.stream)).increment();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.DoubleHandler#onPush(long, long)
     */
    @Override
    public void onPush(long direct, long indirect) {
        Stream.updatesManager(this.stream).onPush(direct, indirect);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.DoubleHandler#onUpdatesSent(int, int, int)
     */
    @Override
    public void onUpdatesSent(int direct, int indirect, int free) {
        Stream.updatesManager(this.stream).onUpdatesSent(direct, indirect, free);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.DoubleHandler#onResize(int)
     */
    @Override
    public void onResize(int oldSize) {
        Stream.resizeCounter(this.stream).increment();
        // The size before the resize is recorded, not the new one.
        Stream.sizeStats(this.stream).record(oldSize);
    }
}
