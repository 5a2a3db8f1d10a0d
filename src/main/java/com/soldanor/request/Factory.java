package com.soldanor.request;

/**
 * Common type of the factories that create {@link Channel}s.
 */
public interface Factory {
}
