package com.soldanor.session2;

/**
 * The protocol's shared state: the table of live sessions, and whether sessions may be created and
 * asynchronous responses taken.
 */
public class Protocol {

    public static final SubscriptionRegistry sessionTable = SubscriptionRegistry.getInstance();

    public static volatile boolean creationDisabled;

    public static volatile boolean responsesEnabled;
}
