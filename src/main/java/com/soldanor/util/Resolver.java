package com.soldanor.util;

/**
 * Resolves a name into a value, without a checked failure.
 */
public interface Resolver<T> extends AddressResolver<T, RuntimeException> {
}
