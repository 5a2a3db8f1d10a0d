package com.soldanor.session2;

/**
 * Holds the factory the session managers make their objects with.
 */
public class FactoryHolder {

    private final Class<?> type;

    private FactoryHolder(Class<?> type) {
        this.type = type;
    }

    public static FactoryHolder holderFor(Class<?> type) {
        return new FactoryHolder(type);
    }
}
