package com.soldanor.request;

import com.soldanor.dispatch.events.Options;
import com.soldanor.init.Logger;
import com.soldanor.request.http.Response;
import com.soldanor.session.client.SessionHandler;

/**
 * Tells whether a response's status is to be written for its request.
 */
public class Conditions {

    /** Whether the response has a status to write. */
    public static boolean matches(SessionHandler handler, Options context, Response response, Logger logger) {
        return response.getHeaders().hasStatus();
    }
}
