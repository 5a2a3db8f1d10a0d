package com.soldanor.i.buffer;

import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.metadata.ItemIdentity;

/**
 * A client session to which subscription managers are bound.
 */
public interface ClientSession {

    String getUser();

    ItemIdentity getItemIdentity();

    MetadataProvider getMetadataProvider();

    boolean isRawModeAllowed();
}
