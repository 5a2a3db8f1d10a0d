package com.soldanor.session.impl;

import com.soldanor.output.Abort;

/**
 * Reads the packets of a client stream for an engine, one at a time.
 */
class ReceiveTask {

    final Engine owner;
    private final Runnable reader;
    private volatile Throwable failure;

    ReceiveTask(Engine owner, Runnable reader) {
        this.owner = owner;
        this.reader = reader;
    }

    void readNext() {
        if (failure == null)
            reader.run();
    }

    void fail(Throwable t) {
        failure = t;
    }

    static void forwardError(ReceiveTask task, Throwable e) {
        task.fail(e);
    }

    static void forwardFailure(ReceiveTask task, Throwable t) {
        task.fail(t);
    }

    static void forwardAbort(ReceiveTask task, Abort a) {
        task.fail(a);
    }
}
