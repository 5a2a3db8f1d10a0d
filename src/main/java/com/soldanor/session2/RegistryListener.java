package com.soldanor.session2;

/**
 * The table of live sessions as a server-wide listener.
 */
class RegistryListener {

    private final SubscriptionRegistry registry;

    RegistryListener(SubscriptionRegistry registry) {
        this.registry = registry;
    }
}
