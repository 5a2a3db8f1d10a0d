package com.soldanor.subscription;

/**
 * A request whose stream may be served from the cache.
 */
public interface CachedRequest {
}
