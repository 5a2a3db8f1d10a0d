/*
 * Declares the callbacks a listener receives: a message to handle, completion, I/O or other
 * failures, and an activity check.
 */
package com.soldanor.dispatch.events;

import com.soldanor.buffer.ByteHolder;

import java.io.IOException;

public interface EventListener {
    boolean handleEvent(ByteHolder msg);
    
    void onComplete();
    
    void onIoFailure(IOException ex);
    
    void onFailure(Throwable failure);
    
    boolean isActive();
}
