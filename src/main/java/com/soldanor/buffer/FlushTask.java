/*
 * Holds a FlushHandler and a FlushRequest so that running it on another thread calls
 * FlushHandler.flush with both.
 */
package com.soldanor.buffer;

class FlushTask implements Runnable {
    
    final FlushHandler owner;
    final FlushRequest request;

    FlushTask(FlushHandler owner, FlushRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        FlushHandler.flush(owner, request);
    }

}
