package com.soldanor.i.buffer;

import com.soldanor.internal.buffer.DataBuffer;
import com.soldanor.subscription.DeliveryMode;

/**
 * Subscription filter/descriptor: the delivery mode a subscription uses.
 */
public class Subscription {

    public final DeliveryMode mode;

    public Subscription(DeliveryMode mode) {
        this.mode = mode;
    }

    /** @return the data of a session that resumes with this filter */
    public DataBuffer toBuffer() {
        return new DataBuffer(this);
    }
}
