package com.soldanor.session.impl;

import com.soldanor.subscription.errors.TransportException;

/**
 * Flow control manager.
 */
public interface FlowGate {

    public int getWindow();
    
    public int getCount();
    
    public long getPosition();
    
    public long getOffset();

    /**
     * Attempt to acquire permission to send more data.
     *
     * @param size
     *            number of bytes
     *
     * @return true if permission granted.
     */
    public boolean tryAdvance(long size) throws TransportException;

    public void blockUntilReady() throws TransportException;

    public void advance(long size);
}
