package com.soldanor.transport.text;

/**
 * A request in a batch that got no response.
 */
class NoResponse extends Response {

    NoResponse(ResponseSlot slot) {
        super(slot, null);
    }
}
