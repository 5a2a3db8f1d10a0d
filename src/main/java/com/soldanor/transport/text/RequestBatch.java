package com.soldanor.transport.text;

/**
 * A batch of requests of the text protocol, with one slot per request to hold its outcome.
 */
class RequestBatch {

    private final Response[] slots;

    RequestBatch(int size) {
        this.slots = new Response[size];
    }

    /** @return 0: a line's parts are written on one path only */
    static int branchFlag() {
        return 0;
    }

    /** @return 1: the writers go through all the values of a line */
    static int loopFlag() {
        return 1;
    }

    static Response[] getSlots(RequestBatch batch) {
        return batch.slots;
    }
}
