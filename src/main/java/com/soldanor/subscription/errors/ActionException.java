package com.soldanor.subscription.errors;

/**
 * Signals that an action failed.
 */
public class ActionException extends Exception {
}
