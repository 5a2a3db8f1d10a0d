package com.soldanor.session2;

import com.soldanor.core.StatusInfo;
import com.soldanor.internal.events.ClientContext;

/**
 * Takes the outcome of a session request, to answer the client.
 */
public interface ReplyListener {

    void onClient(ClientContext context);

    void onNotice(StatusInfo info, String detail);

    void onSent(String requestId);

    void onError(String requestId, int code, String detail);

    void onFailure(String requestId, boolean fatal);

    /** The client went away before the request was carried out. */
    void onIgnored();

    /** @return true while an error can still be answered */
    boolean canReport();

    /** @return true when the client is held to limits */
    boolean isLimited();
}
