package com.soldanor.internal.session;

/**
 * An item bound to a session.
 */
public interface SessionItem {
}
