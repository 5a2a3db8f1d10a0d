package com.soldanor.init;

/**
 * Configuration a client session is created from.
 */
public class ClientConfig {
}
