package com.soldanor.session.client;

import com.soldanor.core.StatusInfo;
import com.soldanor.core.metadata.MetadataException;
import com.soldanor.dispatch.events.Session;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.remote.metadata.AdapterException;
import com.soldanor.request.ClientConnection;
import com.soldanor.request.client.ClientException;
import com.soldanor.request.http.Response;
import com.soldanor.session2.ClientMessage;
import com.soldanor.session2.CommandFailedException;
import com.soldanor.session2.ReplyListener;
import com.soldanor.session2.ReplyNotifier;
import com.soldanor.session2.RequestEnvironment;
import com.soldanor.session2.SessionState;
import com.soldanor.subscription.ErrorCodes;
import com.soldanor.subscription.errors.RejectionException;
import com.soldanor.util.AsciiString;

import java.nio.charset.StandardCharsets;

/**
 * Where the text of a request body goes: the session request path. The text, name=value pairs
 * separated by '&', is a request the session manager (session2) carries out on the session it names;
 * the reply is 200 when the request is carried out, 400 with the code and the detail (one line) when it
 * is refused.
 *
 * A request's kind is named by hidden strings, so every request is taken as a command: the session
 * manager reads its subscription request for the session (SubscriptionBuilder, with no mode: the mode
 * is named by a hidden parameter too) and adds its tables to the session's table manager.
 */
public class SessionRequestPath {

    private static final Logger log = Logger.get(SessionRequestPath.class.getName());

    /** @return the reply to write, or null when the client went away and nothing is to be written */
    public static Response receive(SessionHandler request, String text, Session connection, ClientConnection client) {
        log.info("session request " + request.getUri().truncate(200) + ": " + text);
        Reply reply = new Reply();
        SessionState state = new SessionState(log);
        state.listener = reply;
        state.notifier = reply;
        state.environment = new RequestEnvironment(client);
        state.options = connection;
        state.request = new ClientMessage(ClientMessage.Kind.COMMAND, AsciiString.of(text), null, null, null);
        try {
            if (!state.process())
                state.respond(null);
        } catch (RejectionException e) {
            reply.onError(null, ErrorCodes.BAD_REQUEST, e.getMessage());
        } catch (ClientException e) {
            reply.onError(null, ErrorCodes.NOT_ALLOWED, e.getMessage());
        } catch (SessionException e) {
            if (e.isFatal())
                log.warn("session request ended its session: " + e.getMessage());
            reply.onError(null, ErrorCodes.PROCESSING_ERROR, e.getMessage());
        } catch (MetadataException | AdapterException e) {
            reply.onError(null, ErrorCodes.PROCESSING_ERROR, e.getMessage());
        } catch (CommandFailedException e) {
            reply.onError(null, ErrorCodes.BAD_REQUEST, e.getMessage());
        }
        return reply.toResponse(request.getProtocol());
    }

    /** The outcome of one request, as the session manager reports it. */
    private static class Reply implements ReplyListener, ReplyNotifier {

        private boolean answered;

        private boolean ignored;

        private boolean refused;

        private int code;

        private String detail;

        @Override
        public void onClient(ClientContext context) {
        }

        @Override
        public void onNotice(StatusInfo info, String detail) {
            log.info("session request notice " + info);
        }

        @Override
        public void onSent(String requestId) {
        }

        @Override
        public void onError(String requestId, int code, String detail) {
            log.info("session request refused with code " + code + ": " + detail);
            refused = true;
            this.code = code;
            this.detail = detail;
        }

        @Override
        public void onFailure(String requestId, boolean fatal) {
            onError(requestId, ErrorCodes.NOT_EXECUTED, "");
        }

        @Override
        public void onIgnored() {
            ignored = true;
        }

        @Override
        public boolean canReport() {
            return !answered;
        }

        /** @return false: this path holds its clients to no limits */
        @Override
        public boolean isLimited() {
            return false;
        }

        @Override
        public void signalDone() {
            answered = true;
        }

        @Override
        public void signalError() {
            answered = true;
        }

        Response toResponse(String protocol) {
            if (ignored)
                return null;
            Response response = new Response(false);
            response.prepare(4);
            response.getHeaders().setStatus(protocol, refused ? 400 : 200, "");
            if (refused) {
                response.setContentType("text/plain", StandardCharsets.UTF_8);
                response.getWriter().print(code + " " + detail + "\r\n");
            }
            response.complete();
            return response;
        }
    }
}
