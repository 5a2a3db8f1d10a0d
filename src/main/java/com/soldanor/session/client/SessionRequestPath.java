package com.soldanor.session.client;

import com.soldanor.common.StreamClosedException;
import com.soldanor.control.events.ClientProfile;
import com.soldanor.core.ConversionException;
import com.soldanor.core.StatusInfo;
import com.soldanor.core.buffer.ChunkBuffer;
import com.soldanor.core.metadata.MetadataException;
import com.soldanor.data.DataException;
import com.soldanor.dispatch.events.BlockCallback;
import com.soldanor.dispatch.events.CloseSignal;
import com.soldanor.dispatch.events.EndpointConfig;
import com.soldanor.dispatch.events.Options;
import com.soldanor.dispatch.events.Session;
import com.soldanor.dispatch.events.SocketSession;
import com.soldanor.dispatch.events.StreamEvent;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.engine.BindHandle;
import com.soldanor.engine.tasks.ScheduledTask;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.remote.metadata.AdapterException;
import com.soldanor.request.ClientConnection;
import com.soldanor.request.ReconnectSignal;
import com.soldanor.request.Request;
import com.soldanor.request.RequestException;
import com.soldanor.request.client.ClientException;
import com.soldanor.request.format.FormatException;
import com.soldanor.request.http.Response;
import com.soldanor.session.RequestSpec;
import com.soldanor.session.RequestWrapper;
import com.soldanor.session.ext.ExtendedSession;
import com.soldanor.session.impl.BaseStream;
import com.soldanor.session.impl.BufferedStream;
import com.soldanor.session.impl.ClientConfig;
import com.soldanor.session.impl.DecodeException;
import com.soldanor.session.impl.SessionManagementException;
import com.soldanor.session.impl.StreamController;
import com.soldanor.session.support.AcceptFlags;
import com.soldanor.session2.ClientMessage;
import com.soldanor.session2.CommandFailedException;
import com.soldanor.session2.MessageWriter;
import com.soldanor.session2.ReplyListener;
import com.soldanor.session2.ReplyNotifier;
import com.soldanor.session2.RequestEnvironment;
import com.soldanor.session2.SessionBase;
import com.soldanor.session2.SessionContext;
import com.soldanor.session2.SessionState;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.ErrorCodes;
import com.soldanor.subscription.errors.RejectionException;
import com.soldanor.transport.BindRequest;
import com.soldanor.transport.SessionRequest;
import com.soldanor.util.AsciiString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Where the text of a request body goes: the session request path. The text, name=value pairs
 * separated by '&', is a request the session manager (session2) carries out on the session it names;
 * the reply is 200 when the request is carried out, 400 with the code and the detail (one line) when it
 * is refused.
 *
 * A request's kind is named by hidden strings, so every request is taken as a command: the session
 * manager reads its subscription request for the session (SubscriptionBuilder, with no mode: the mode
 * is named by a hidden parameter too) and adds its tables to the session's table manager.
 *
 * Request names are hidden too, so a bind is told by its body: a body that names a session (has a value
 * for the parameter named "", as session2 reads it) or an empty body goes to session2; any other names no
 * session and is a bind for a new session, handed to {@link com.soldanor.session.impl.SessionBinder#connect}.
 */
public class SessionRequestPath {

    private static final Logger log = Logger.get(SessionRequestPath.class.getName());

    /** @return the reply to write, or null when the client went away and nothing is to be written */
    public static Response receive(SessionHandler request, String text, Session connection, ClientConnection client) {
        log.info("session request " + request.getUri().truncate(200) + ": " + text);
        Reply reply = new Reply();
        Map<String, String> parameters = parameters(text);
        if (!text.isEmpty() && !parameters.containsKey(""))
            return bind(request, parameters, connection, reply);
        SessionState state = new SessionState(log);
        state.listener = reply;
        state.notifier = reply;
        state.environment = new RequestEnvironment(client);
        state.connection = connection;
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
            reply.onError(null, e.isFatal() ? ErrorCodes.PROCESSING_ERROR : ErrorCodes.NOT_EXECUTED, e.getMessage());
        } catch (MetadataException | AdapterException e) {
            reply.onError(null, ErrorCodes.PROCESSING_ERROR, e.getMessage());
        } catch (CommandFailedException e) {
            reply.onError(null, ErrorCodes.BAD_REQUEST, e.getMessage());
        }
        return reply.toResponse(request.getProtocol());
    }

    /** @return the name=value pairs of the body; none when it cannot be decoded */
    private static Map<String, String> parameters(String text) {
        try {
            return SessionBase.toParameters(AsciiString.of(text));
        } catch (ConversionException e) {
            return Map.of();
        }
    }

    /** Binds the connection's stream to a new session and replies with the outcome. */
    private static Response bind(SessionHandler request, Map<String, String> parameters, Session connection, Reply reply) {
        Bind bind = new Bind(request, parameters, connection);
        try {
            Object bound = new ClientConfig(true, true).binder.connect(
                    new SessionContext(bind, bind, bind, bind, bind, bind, log, false), new Stream(connection), true, false, bind);
            bind.listeners.forEach(Runnable::run);
            if (bound instanceof StreamController)
                reply.detail = ((StreamController) bound).getSessionId();
            else
                reply.onError(null, bind.failed.code, bind.failed.description);
        } catch (RequestException e) {
            reply.onError(null, ErrorCodes.NOT_ALLOWED, e.getMessage());
        } catch (FormatException | DataException | DecodeException e) {
            reply.onError(null, ErrorCodes.BAD_REQUEST, e.getMessage());
        } catch (SessionException | ProtocolException | ServiceException | MetadataException | SessionManagementException e) {
            reply.onError(null, ErrorCodes.PROCESSING_ERROR, e.getMessage());
        } catch (StreamClosedException | IOException | ReconnectSignal e) {
            log.info("session request closes its connection: " + e);
            if (connection instanceof SocketSession)
                ((SocketSession) connection).close();
            return null;
        }
        return reply.toResponse(request.getProtocol());
    }

    /**
     * What a bind runs in, over the body and the connection it came on: the request (name=value pairs, with
     * no user), the connection's session, and the writer, server, user and tracker the binder asks. It
     * records the code the binder refuses with and the listeners told when the bind ends.
     */
    private static class Bind implements Request, SessionContext.Transport, SessionContext.Endpoint,
            SessionContext.Engine, MessageWriter, SessionContext.Server, SessionContext.Connection, ExtendedSession,
            SessionContext.User, SessionContext.Tracker, BindHandle {

        private final SessionHandler request;
        private final Map<String, String> parameters;
        private final Session connection;
        private final List<RequestSpec> history = new ArrayList<>();
        final List<Runnable> listeners = new ArrayList<>();
        private RequestSpec spec = new RequestSpec(null, null, null, null);
        /** The code the bind is refused with when the binder names none. */
        ErrorCode failed = ErrorCode.SESSION_UNAVAILABLE;

        Bind(SessionHandler request, Map<String, String> parameters, Session connection) {
            this.request = request;
            this.parameters = parameters;
            this.connection = connection;
        }

        public AsciiString getParameter(String name) {
            String value = parameters.get(name);
            return value == null ? null : AsciiString.of(value);
        }

        public boolean hasParameter(String name) {
            return parameters.containsKey(name);
        }

        public RequestSpec getSpec() {
            return spec;
        }

        public void setSpec(RequestSpec spec) {
            this.spec = spec;
        }

        public RequestWrapper resolve(RequestSpec spec) {
            return new RequestWrapper(spec, AsciiString.EMPTY);
        }

        public Info getInfo() {
            return () -> request.getMethod() + " " + request.getUri();
        }

        public Request getRequest() {
            return this;
        }

        public List<RequestSpec> getHistory() {
            return history;
        }

        public SessionContext.Endpoint getEndpoint() {
            return this;
        }

        public ItemIdentity getIdentity() {
            return ItemIdentity.of("");
        }

        public boolean enqueueRequest(BlockCallback callback, CloseSignal closeSignal) {
            return connection.enqueueRequest(callback, closeSignal);
        }

        public boolean enqueueEvent(StreamEvent event, CloseSignal closeSignal) {
            return connection.enqueueEvent(event, closeSignal);
        }

        public void flush() {
            connection.flush();
        }

        public Reader getReader() {
            return connection.getReader();
        }

        /** The options of the connection's endpoint, which are also the server's context of the bind. */
        public Options getContext() {
            return connection.getContext();
        }

        public String getHost() {
            return ((EndpointConfig) getContext()).bindAddress;
        }

        public int getPort() {
            return ((EndpointConfig) getContext()).port;
        }

        public AsciiString getKey() {
            return AsciiString.of(((EndpointConfig) getContext()).name);
        }

        public MessageWriter createWriter(SessionContext.Transport session, Object serverContext,
                SessionContext.Connection connection) {
            return this;
        }

        public void reset() {
        }

        public boolean isActive() {
            return false;
        }

        public boolean report(ErrorCode code, String message) {
            return false;
        }

        public void fail(ErrorCode code, String message) {
            failed = code;
        }

        public void taint(int taint) {
        }

        public void invalidate(boolean conflict) {
        }

        public SessionContext.Settings getSettings() {
            return new SessionContext.Settings(new SessionContext.Limits(true));
        }

        public SessionContext.RequestInfo getRequestInfo() {
            return () -> getParameter("");
        }

        public MessageWriter getState(MessageWriter writer) {
            return writer;
        }

        public boolean isRecovering() {
            return false;
        }

        public boolean supportsRebind() {
            return false;
        }

        public boolean isPolling() {
            return false;
        }

        public boolean isRetrying() {
            return false;
        }

        public boolean authenticate(String user, AsciiString token, boolean strict, Logger logger) {
            return false;
        }

        public void accept() {
        }

        public void setClientProfile(ClientProfile profile) {
        }

        public void setRequest(SessionRequest request) {
        }

        public SessionContext.Account getAccount() {
            return new SessionContext.Account("", null, null);
        }

        public AcceptFlags createAcceptFlags(BindRequest request) {
            return null;
        }

        public void attach(BaseStream stream, SessionContext.Connection connection, boolean bind, SessionContext.User user) {
        }

        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        public void addTask(ScheduledTask<?> task) {
        }

        public void addListener(Runnable listener) {
            listeners.add(listener);
        }
    }

    /** The client's stream on the connection: what a session writes is kept in its buffer. */
    private static class Stream extends BufferedStream {

        private ChunkBuffer buffer;

        Stream(Session connection) {
            super(connection, true, 65536);
        }

        public boolean isEmpty() {
            return buffer == null || buffer.length() == 0;
        }

        protected ChunkBuffer getBuffer() {
            return buffer;
        }

        protected void setBuffer(ChunkBuffer b) {
            buffer = b;
        }

        public long getAvailable() {
            return capacity - (buffer == null ? 0 : buffer.length());
        }

        /** Nothing is sent from here: the connection writes the HTTP replies itself. */
        public boolean trySend(boolean priority, BlockCallback callback, CloseSignal closeSignal) {
            return false;
        }

        public long reserveCapacity(long size) {
            return size;
        }

        public long releaseCapacity(long size) {
            return size;
        }

        public boolean hasPending() {
            return false;
        }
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
            if (refused || detail != null) {
                response.setContentType("text/plain", StandardCharsets.UTF_8);
                response.getWriter().print((refused ? code + " " : "") + detail + "\r\n");
            }
            response.complete();
            return response;
        }
    }
}
