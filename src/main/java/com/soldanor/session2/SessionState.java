package com.soldanor.session2;

import com.soldanor.core.metadata.MetadataException;
import com.soldanor.dispatch.events.Session;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;
import com.soldanor.remote.metadata.AdapterException;
import com.soldanor.request.client.ClientException;
import com.soldanor.session2.protocol.Response;
import com.soldanor.subscription.errors.RejectionException;

/**
 * A session request being carried out: the request, who takes its outcome, where it came from and the
 * session it names once looked up.
 */
public class SessionState {

    /** A refusal met while the request was read, answered before anything else. */
    public RejectionException pendingError;

    public ClientMessage request;

    public ReplyListener listener;

    public ReplyNotifier notifier;

    public RequestEnvironment environment;

    /** The connection the request came on. */
    public Session connection;

    public LiveSession session;

    public final CommandQueue waitingCommands = new CommandQueue();

    private final Logger logger;

    public SessionState(Logger logger) {
        this.logger = logger;
    }

    public Logger logger() {
        return logger;
    }

    /**
     * Carries out the request through the session manager.
     *
     * @return true when the request is answered, false when its answer waits for the session
     */
    public boolean process() throws SessionException, RejectionException, ClientException, MetadataException {
        return SessionManager.processRequest(this);
    }

    /**
     * Carries out the command of the request, whose answer waited for the session, with the session's
     * response; a synchronous command reads none.
     */
    public void respond(Response response) throws CommandFailedException, SessionException, AdapterException {
        SessionManager.dispatchResponse(this, response);
    }
}
