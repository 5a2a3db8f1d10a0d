/*
 * Relays sync acquire and release notifications to a server state handler, one call each; the
 * server reference is stored but not read here.
 */
package com.soldanor.jmx;

import com.soldanor.core.sync.SyncListener;

class ServerCallback implements SyncListener {

    final ServerStateHandler handler;
    final Server server;

    ServerCallback(Server server, ServerStateHandler handler) {
        this.server = server;
        this.handler = handler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.core.sync.SyncListener#onAcquire()
     */
    @Override
    public void onAcquire() {
        this.handler.acquire();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.core.sync.SyncListener#onRelease()
     */
    @Override
    public void onRelease() {
        this.handler.release();
    }

}
