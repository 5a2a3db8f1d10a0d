package com.soldanor.internal.session;

import com.soldanor.internal.RequestException;

/**
 * Signals that a request was rejected.
 */
public class RequestRejectedException extends RequestException {
}
