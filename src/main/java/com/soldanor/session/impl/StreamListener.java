package com.soldanor.session.impl;

import com.soldanor.output.Abort;
import com.soldanor.output.Packet;
import com.soldanor.subscription.errors.TransportException;

import java.io.IOException;

/**
 * Receives what a client stream reads: packets, and the way the reading ends.
 */
interface StreamListener {

    void onPacket(Packet update);

    void onIOError(IOException e);

    void onTransportError(TransportException t);

    void onAbort(Abort a);

    void onFailure(Throwable t);
}
