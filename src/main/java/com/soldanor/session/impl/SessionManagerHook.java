package com.soldanor.session.impl;

/**
 * Closes the open sessions when the program stops.
 */
class SessionManagerHook implements Runnable {

    public void run() {
        SessionManager.getServerContext().sessions.closeAll();
    }
}
