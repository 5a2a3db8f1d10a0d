package com.soldanor.n.proxy;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Closes the channel of a reader still waiting for its response, so that the
 * blocked read ends.
 */
class TimeoutHandler extends TimerTask {

    private final TunnelResponseReader reader;

    TimeoutHandler(TunnelResponseReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (TunnelResponseReader.getActiveBuffer(reader) == null) {
            return; // the response has already been read
        }
        try {
            TunnelResponseReader.getChannel(reader).close();
        } catch (IOException e) {
            // the channel is unusable anyway
        }
    }
}
