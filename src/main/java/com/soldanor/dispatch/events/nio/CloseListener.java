package com.soldanor.dispatch.events.nio;

/**
 * Notified of the connections closed by a {@link SelectorLoop}.
 */
public interface CloseListener {

    void closed(String info);
}
