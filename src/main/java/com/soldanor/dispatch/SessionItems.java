package com.soldanor.dispatch;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A client session's hold on the items it subscribes: it starts and stops them on their item tables,
 * each started item under a hold of its own, which its stop releases.
 */
public class SessionItems implements Session {

    private volatile boolean released;

    private final Map<ItemKey, SessionItems> held = new ConcurrentHashMap<>();

    public void start(ItemTable table, ItemKey key, ItemRecord item, Mode mode) {
        SessionItems session = new SessionItems();
        held.put(key, session);
        new StartTask(Context.getInstance(), session, table, key, item, mode).run();
    }

    public void stop(ItemTable table, ItemKey key, ItemRecord item, Mode mode) {
        new StopTask(Context.getInstance(), table, key, held.remove(key), item, mode).run();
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
