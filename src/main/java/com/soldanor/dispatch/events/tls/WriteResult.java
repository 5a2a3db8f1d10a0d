package com.soldanor.dispatch.events.tls;

/**
 * The outcome of a write; complete when the whole buffer was sent.
 */
public class WriteResult extends IoResult {

    WriteResult(boolean complete, boolean consumed, boolean produced, boolean closed) {
        super(complete, consumed, produced, closed);
    }
}
