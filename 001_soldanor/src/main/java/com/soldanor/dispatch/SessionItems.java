package com.soldanor.dispatch;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;

/**
 * A client session's hold on the items it subscribes: it starts and stops them on their item tables
 * until it is released.
 */
public class SessionItems implements Session {

    private volatile boolean released;

    public void start(ItemTable table, ItemKey key, ItemRecord item, Mode mode) {
        new StartTask(Context.getInstance(), this, table, key, item, mode).run();
    }

    public void stop(ItemTable table, ItemKey key, ItemRecord item, Mode mode) {
        new StopTask(Context.getInstance(), table, key, this, item, mode).run();
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isActive() {
        return !released;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        released = true;
    }
}
