package com.soldanor.session2;

/**
 * Told when a session request has been answered.
 */
public interface ReplyNotifier {

    void signalDone();

    void signalError();
}
