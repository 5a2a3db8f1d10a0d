package com.soldanor.internal.events;

import com.soldanor.subscription.errors.ActionException;

/**
 * Action that can be executed on demand.
 */
public interface Action {

    /**
     * Executes the action.
     * 
     * @throws ActionException if the action fails
     */
    void execute() throws ActionException;
}
