package com.soldanor.i.buffer;

/**
 * Receives the rate, push, send and resize events of an update buffer.
 */
public interface DoubleHandler {

    void setMaxRate(double value);

    void setMinRate(double value);

    void onPush(long direct, long indirect);

    void onUpdatesSent(int direct, int indirect, int free);

    void onResize(int oldSize);
}
