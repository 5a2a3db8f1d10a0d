package com.soldanor.transport.text;

/**
 * A batch of requests of the text protocol.
 */
class RequestBatch {

    /** @return 0: a line's parts are written on one path only */
    static int branchFlag() {
        return 0;
    }

    /** @return 1: the writers go through all the values of a line */
    static int loopFlag() {
        return 1;
    }
}
