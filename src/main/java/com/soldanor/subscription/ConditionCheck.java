package com.soldanor.subscription;

import com.soldanor.metadata.ItemIdentity;

/**
 * The policy a new session is checked against, and the identity it runs under.
 */
public interface ConditionCheck {

    boolean isMet();

    ItemIdentity getIdentity();
}
