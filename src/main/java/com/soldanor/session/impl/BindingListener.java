package com.soldanor.session.impl;

/**
 * Told when a bind ends: the stream bound to the session ends with it.
 */
class BindingListener implements Runnable {

    private final BaseStream stream;

    BindingListener(SessionBinder binder, boolean newSession, BaseStream stream) {
        this.stream = stream;
    }

    public void run() {
        stream.markClosed();
    }
}
