package com.soldanor.remote.metadata;

/**
 * Signals a notification that was not expected.
 */
public class UnexpectedNotificationException extends Exception {
}
