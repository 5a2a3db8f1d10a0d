package com.soldanor.subscription;

/**
 * A kind of failure a session is reported with.
 */
public interface ErrorType {
}
