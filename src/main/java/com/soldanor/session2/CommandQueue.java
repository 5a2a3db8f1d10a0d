package com.soldanor.session2;

import com.soldanor.subscription.SubscriptionBuilder;

import java.util.ArrayDeque;

/**
 * The commands of a session that wait for their response.
 */
public class CommandQueue {

    private final ArrayDeque<SubscriptionBuilder> commands = new ArrayDeque<SubscriptionBuilder>();

    public synchronized void enqueue(SubscriptionBuilder command) {
        commands.add(command);
    }
}
