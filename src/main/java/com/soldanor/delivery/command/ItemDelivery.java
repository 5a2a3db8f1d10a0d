package com.soldanor.delivery.command;

import com.soldanor.dispatch.AbstractSubscription;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.delivery.session.Subscriber;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.metadata.DeliveryException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.output.OutputSink;
import com.soldanor.session.ResponseWriter;
import com.soldanor.util.buffer.BufferConfig;
import com.soldanor.util.log.ErrorReporter;

/**
 * Delivers the updates of an item to a client's writer, at the pace the client is allowed.
 */
public abstract class ItemDelivery {

    protected final ItemContext itemContext;

    protected final BufferConfig bufferConfig;

    private final int maxQueueSize;

    private long nextTime;

    protected ItemDelivery(ResponseWriter responseWriter, int maxQueueSize, BufferConfig bufferConfig) {
        this.itemContext = responseWriter.getContext();
        this.maxQueueSize = maxQueueSize;
        this.bufferConfig = bufferConfig;
    }

    public abstract void setUp(ClientContext context, ErrorReporter errorHandler);

    public abstract void startSnapshot(long timestamp);

    public abstract void onQueueOverflow(long timestamp, ErrorReporter errorHandler);

    public abstract void deliver(AbstractSubscription update, boolean rejected, Subscriber subscriber,
            ClientContext context, ErrorReporter errorHandler) throws ProtocolException, DeliveryException;

    public abstract boolean hasPendingUpdates();

    /** Sends the next update due, if any, to the given sink. */
    public abstract void sendNext(OutputSink sink);

    public abstract void onSendCompleted(boolean last);

    protected abstract void setCapacityFactor(int factor);

    public abstract int getCapacity();

    protected abstract long getGracePeriod();

    public abstract void onDeadline();

    public abstract long getSkippedCount();

    public abstract long getDiscardedCount();

    public abstract long getConflatedCount();

    /** @return the update to be queued for the given one */
    protected AbstractSubscription processUpdate(AbstractSubscription update, Subscriber subscriber,
            ErrorReporter errorHandler) {
        return update;
    }

    /** Sets the time the next update is due. */
    protected void reschedule(long timeout, long otherDeadline) {
        nextTime = computeTimeout(timeout, otherDeadline);
    }

    /** @return the time the next update is due */
    public long getNextTime() {
        return nextTime;
    }

    protected BufferConfig getLimits() {
        return bufferConfig;
    }

    protected long now() {
        return System.currentTimeMillis();
    }

    /** @return the given time put off by the given interval */
    protected static long computeTimeout(long time, long interval) {
        return time + interval;
    }
}
