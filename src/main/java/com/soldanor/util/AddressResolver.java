package com.soldanor.util;

/**
 * Turns a textual address into an address object.
 *
 * @param <A> the type of the resolved address
 * @param <E> the exception thrown when the name cannot be resolved
 */
@FunctionalInterface
public interface AddressResolver<A, E extends Exception> {

    A resolve(String name) throws E;
}
