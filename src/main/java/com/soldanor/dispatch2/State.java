package com.soldanor.dispatch2;

/**
 * Build stage of a service: not built, being built, built with callbacks
 * still to dispatch, done (built or failed).
 */
enum State {
    empty, started, partial, complete
}
