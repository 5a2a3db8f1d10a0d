package com.soldanor.metadata;

import com.soldanor.core.metadata.MetadataAdapterException;
import com.soldanor.core.metadata.MetadataCallException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;

import java.util.Map;

/**
 * The metadata adapter as a session sees it.
 */
public interface StringSupport {

    /** Tells the adapter of a new session; it may refuse it. */
    void notifyNewSession(String user, String sessionId, Map params)
        throws CreditsException, NotificationException, MetadataAdapterException, MetadataCallException;
}
