package com.soldanor.session.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.output.Packet;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class StreamListenerAdapterTest {

    @Test
    void packetsReachTheEngineUntilTheStreamFails() {
        int[] reads = {0};
        Engine engine = new Engine();
        StreamListenerAdapter listener = new StreamListenerAdapter(new ReceiveTask(engine, () -> reads[0]++));
        listener.onPacket(new Packet(new byte[1]));
        listener.onIOError(new IOException("gone"));
        listener.onPacket(new Packet(new byte[2]));
        assertEquals(2, engine.queue.size());
        assertEquals(1, reads[0]);
    }
}
