package com.soldanor.dispatch.events;

/**
 * The request a session serves.
 */
public interface Request {
}
