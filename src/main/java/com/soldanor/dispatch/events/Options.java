package com.soldanor.dispatch.events;

/**
 * The options a session runs with.
 */
public interface Options {
}
