package com.soldanor.dispatch2;

/**
 * Receives a service once it is built.
 */
public interface Callback<Type> {

    void call(Type service) throws ServiceException;

    default void accept(Type service) throws ServiceException {
        call(service);
    }
}
