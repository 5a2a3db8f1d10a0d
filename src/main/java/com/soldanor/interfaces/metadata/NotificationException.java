package com.soldanor.interfaces.metadata;

/**
 * Signals that the metadata adapter could not take a notification.
 */
public class NotificationException extends Exception {
}
