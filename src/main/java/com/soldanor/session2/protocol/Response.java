package com.soldanor.session2.protocol;

/**
 * A response read from a session.
 */
public interface Response {
}
