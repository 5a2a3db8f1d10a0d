package com.soldanor.metadata;

/**
 * Signals a violation of the protocol.
 */
public class ProtocolException extends Exception {
}
