package com.soldanor.transport.text;

/**
 * The outcome of a request in a batch, kept in the slot of the request.
 */
class Response {

    final ResponseSlot slot;

    final String requestDescriptor;

    Response(ResponseSlot slot, String requestDescriptor) {
        this.slot = slot;
        this.requestDescriptor = requestDescriptor;
    }
}
