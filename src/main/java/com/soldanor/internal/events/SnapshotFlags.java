/*
 * Holds a fixed copy of a FlagsView's three flags; FlagsView.wrap and FlagsView.copy create it.
 * The constructor reads each flag once and the getters return the stored values, so later changes
 * in the source view do not show here.
 */
package com.soldanor.internal.events;

import com.soldanor.init.DebugFlag;
import com.soldanor.init.InitGuard;

class SnapshotFlags implements FlagsView {

    private final boolean enabled;

    private final boolean active;

    private final boolean closed;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * creates an instance from the provided view.
     *
     * @param src the view to copy
     */
    public SnapshotFlags(FlagsView src) {
        int[] guard = InitGuard.snapshot();
        int[] guardCopy = guard;
        enabled = src.isEnabled();
        active = src.isActive();
        closed = src.isClosed();
        // runtime guard checks
        if (DebugFlag.current() != null) {
            InitGuard.check(new int[3]);
        }
    }
}
