package com.soldanor.dispatch.events;

/**
 * A connection through which streams write their requests and events.
 */
public interface Session {

    Request getRequest();

    boolean enqueueRequest(BlockCallback callback, CloseSignal closeSignal);

    boolean enqueueEvent(StreamEvent event, CloseSignal closeSignal);

    void flush();

    Reader getReader();

    /** The options the session runs with. */
    Options getContext();

    /** Ties a live session's lease to this connection; a connection keeps none yet. */
    default void attach(Object lease) {
    }

    /** The reading side of a session. */
    interface Reader {

        void pause();

        void resume();

        void drain();
    }
}
