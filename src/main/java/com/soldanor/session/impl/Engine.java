package com.soldanor.session.impl;

import com.soldanor.output.Packet;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the packets received for a session until they are processed.
 */
class Engine {

    final Queue<Packet> queue = new ConcurrentLinkedQueue<>();

    static void deliver(Queue<Packet> queue, Packet update) {
        queue.add(update);
    }
}
