package com.soldanor.dataprovider;

import com.soldanor.logback_bridge.BridgeClient;

/** A subscriber of the log, registered on the producer appender bridge. */
class LogTailHandler implements BridgeClient {

    final DataAdapter adapter;
    final Object handle;
    final boolean variant;

    LogTailHandler(DataAdapter adapter, Object handle, boolean variant) {
        this.adapter = adapter;
        this.handle = handle;
        this.variant = variant;
    }
}
