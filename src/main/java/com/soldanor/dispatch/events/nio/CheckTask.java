package com.soldanor.dispatch.events.nio;

import java.util.TimerTask;

/**
 * Wakes up the selector of a loop, so that it runs its periodic checks even
 * when no key gets ready.
 */
class CheckTask extends TimerTask {

    private final SelectorLoop loop;

    CheckTask(SelectorLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        SelectorLoop.selectorOf(loop).wakeup();
    }
}
