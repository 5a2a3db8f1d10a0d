package com.soldanor.dispatch2;

/**
 * Thrown by a service constructor entered again while its service is already
 * being built: the outer build goes on.
 */
class CycleException extends RuntimeException {
}
