package com.soldanor.net;

import com.soldanor.init.ClientConfig;

/** Client session created from a client configuration. */
class ClientSession {
    final ClientConfig config;

    ClientSession(ClientConfig config) {
        this.config = config;
    }
}
