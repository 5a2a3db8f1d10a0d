package com.soldanor.adapters.metadata;

/**
 * The scope a table is described for.
 */
public interface TableScope {
}
