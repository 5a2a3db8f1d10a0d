package com.soldanor.internal.events;

/**
 * Interface representing accessor operations for a group of boolean flags.
 */
public interface FlagsView {

     /**
     * @return true if enabled
     */
    boolean isEnabled();

    /**
     * @return true if active
     */
    boolean isActive();

    /**
     * @return true if closed
     */
    boolean isClosed();


    /**
     * Returns a snapshot of the given view
     * 
     * @param view the flags view to copy
     * @return a snapshot of the given view
     */
    static FlagsView wrap(FlagsView view) {
        // Always builds a new SnapshotFlags, so the result holds fixed values and never tracks
        // later changes to view.
        return new SnapshotFlags(view);
    }
    
    /**
     * Returns a snapshot of this view
     * 
     * @return a snapshot of this view
     */
    default FlagsView copy() {
        // Calling copy on a snapshot still creates a separate instance holding the same values.
        return FlagsView.wrap(this);
    }

}
