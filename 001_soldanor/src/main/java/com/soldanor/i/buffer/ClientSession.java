package com.soldanor.i.buffer;

/**
 * A client session to which subscription managers are bound.
 */
public interface ClientSession {
}
