/*
 * Wraps an owner and a request so that an executor can later run AsyncBase.dispatch on both as a
 * Runnable.
 */
package com.soldanor.buffer;

class DispatchTask implements Runnable {
    
    final AsyncBase owner;
    final DispatchRequest request;

    DispatchTask(AsyncBase owner, DispatchRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        AsyncBase.dispatch(owner, request);
    }

}
