package com.soldanor.request;

import com.soldanor.dispatch.events.Options;
import com.soldanor.init.Logger;
import com.soldanor.request.http.Response;
import com.soldanor.session.client.SessionHandler;

/**
 * Finds the status a response answers its request with.
 */
public class StatusCodes {

    /** The status the response's head carries. */
    public static int resolve(SessionHandler handler, Options context, Response response, Logger logger) {
        return response.getHeaders().getStatus();
    }
}
