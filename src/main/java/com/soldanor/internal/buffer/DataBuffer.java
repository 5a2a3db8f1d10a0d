package com.soldanor.internal.buffer;

import com.soldanor.i.buffer.Subscription;

/**
 * The data a session resumes with: the filter of what it sends.
 */
public class DataBuffer {

    private final Subscription filter;

    public DataBuffer(Subscription filter) {
        this.filter = filter;
    }
}
