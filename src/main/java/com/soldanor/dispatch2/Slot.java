package com.soldanor.dispatch2;

import java.util.ArrayList;

/**
 * What ServiceBase keeps for one service class; guarded by its own monitor.
 */
class Slot {
    final BindState bindState;
    State state = State.empty;
    /** The thread building the service, if any, and how it asked for it. */
    Thread thread;
    String label;
    /** How many nested builds of this service the building thread has entered. */
    int depth;
    /** Callbacks queued while the service was built on another thread's request. */
    ArrayList<TypedCallback> pending;
    ServiceBase instance;
    ServiceException failure;

    Slot(BindState bindState) {
        this.bindState = bindState;
    }

    /** Called on every read and change of the slot; it keeps nothing derived, so there is nothing to bring up to date. */
    void refresh() {
    }
}
