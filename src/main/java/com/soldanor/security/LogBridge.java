package com.soldanor.security;

import com.soldanor.init.Logger;

/**
 * Hands what the TLS set-up has to say on to a server log.
 */
public class LogBridge {

    private final Logger target;

    public LogBridge(Logger target) {
        this.target = target;
    }

    public void info(String message) {
        target.info(message);
    }
}
