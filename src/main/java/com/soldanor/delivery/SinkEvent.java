package com.soldanor.delivery;

/**
 * The events of an item's update stream besides its updates.
 */
public enum SinkEvent {
    /** Nothing was due. */
    EMPTY,
    /** The snapshot of the item ended. */
    ENDOFSNAPSHOT,
    /** The snapshot of the item was cleared. */
    CLEARSNAPSHOT,
    /** The update that follows belongs to the snapshot. */
    SNAPSHOT
}
