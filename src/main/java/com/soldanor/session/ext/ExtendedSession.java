package com.soldanor.session.ext;

/**
 * A connection that takes sessions without a user.
 */
public interface ExtendedSession {
}
