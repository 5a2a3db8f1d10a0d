/*
 * Performs one HTTP bind request on the running thread, then gives one permit back to a shared
 * semaphore whether the request returns normally or throws.
 */
package com.soldanor.dispatch2;

import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.soldanor.net.HttpBindClient;

import java.util.concurrent.Semaphore;

class ReleasingRunner implements Runnable{
    final String name;
    final Logger request;
    final ClientConfig context;
    /**
     * Each run adds exactly one permit to this semaphore.
     */
    final Semaphore gate;
    final PollingSession owner;
    
    ReleasingRunner(PollingSession owner,
            String name, 
            Logger request, 
            ClientConfig context, 
            Semaphore gate){
        this.owner = owner;
        this.name = name;
        this.request = request;
        this.context = context;
        this.gate = gate;
    }

    @Override
    public void run() {
        try{
            // Any exception from the request still propagates to the caller of run, after the
            // permit is released.
            new HttpBindClient().request(name, 5, request, context, true, false);
        }finally{
            // Released in finally so a failed connect still returns its permit; otherwise later
            // acquires on gate would block.
            gate.release();
        }
    }
}
