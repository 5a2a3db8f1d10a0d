package com.soldanor.adapters.loader;

/**
 * Gathers the adapters of one load; nothing is pending in it, so committing it succeeds.
 */
public class LoadContext {

    public void commit() throws ItemException {
    }
}
