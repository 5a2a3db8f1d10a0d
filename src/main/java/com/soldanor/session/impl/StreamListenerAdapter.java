/*
 * Bridges StreamListener callbacks to one ReceiveTask. Each packet is delivered to the owner's
 * queue, and only then is the next read requested. I/O errors, transport errors and aborts go to
 * ReceiveTask's static forwarders, and any other throwable goes to fail.
 */
package com.soldanor.session.impl;

import com.soldanor.subscription.errors.TransportException;
import com.soldanor.output.Abort;
import com.soldanor.output.Packet;

import java.io.IOException;

class StreamListenerAdapter implements StreamListener {

    final ReceiveTask receiveTask;

    StreamListenerAdapter(ReceiveTask receiveTask) {
        this.receiveTask = receiveTask;
    }

    @Override
    public void onPacket(Packet update) {
        Engine.deliver(receiveTask.owner.queue, update);

        receiveTask.readNext();
    }

    @Override
    public void onIOError(IOException e) {
        ReceiveTask.forwardError(receiveTask, e);
    }

    @Override
    public void onTransportError(TransportException t) {
        ReceiveTask.forwardFailure(receiveTask, t);
    }

    @Override
    public void onAbort(Abort a) {
        ReceiveTask.forwardAbort(receiveTask, a);
    }

    @Override
    public void onFailure(Throwable t) {
        receiveTask.fail(t);
    }

}
