package com.soldanor.session.client;

import com.soldanor.init.Logger;

/**
 * Where the text of a request body goes: the session request path. Until sessions are in the build,
 * it logs what it receives.
 */
public class SessionRequestPath {

    private static final Logger log = Logger.get(SessionRequestPath.class.getName());

    public static void receive(SessionHandler request, String text) {
        log.info("session request " + request.getUri().truncate(200) + ": " + text);
    }
}
