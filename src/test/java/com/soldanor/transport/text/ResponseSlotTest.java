package com.soldanor.transport.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResponseSlotTest {

    @Test
    void eachSlotStoresItsOwnOutcome() {
        RequestBatch batch = new RequestBatch(2);
        new ResponseSlot(batch, 1).onSessionResponse("S1", true);
        new ResponseSlot(batch, 0).onNoResponse();

        assertTrue(RequestBatch.getSlots(batch)[0] instanceof NoResponse);
        SessionResponse response = (SessionResponse) RequestBatch.getSlots(batch)[1];
        assertEquals("S1", response.sessionId);
        assertTrue(response.contentionPolling);
    }
}
