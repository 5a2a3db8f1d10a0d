package com.soldanor.dispatch.events;

import java.util.concurrent.Semaphore;

/**
 * The thread that runs the accept loop of an endpoint.
 */
class AcceptorThread extends Thread {

    private final ServerAcceptor acceptor;

    private final Semaphore startBarrier;

    private final Semaphore stopBarrier;

    AcceptorThread(ServerAcceptor acceptor, String name, Semaphore startBarrier, Semaphore stopBarrier) {
        super(name);
        this.acceptor = acceptor;
        this.startBarrier = startBarrier;
        this.stopBarrier = stopBarrier;
    }

    @Override
    public void run() {
        try {
            ServerAcceptor.runAcceptLoop(acceptor, startBarrier, stopBarrier,
                    ServerAcceptor.getConnectionManager(acceptor));
        } catch (EndpointFailureException e) {
            AcceptorBase.log.error(e.getMessage(), e);
        }
    }
}
