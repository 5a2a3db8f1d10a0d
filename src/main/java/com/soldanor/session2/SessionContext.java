package com.soldanor.session2;

import com.soldanor.control.events.ClientProfile;
import com.soldanor.init.Logger;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.request.Request;
import com.soldanor.session.RequestSpec;
import com.soldanor.session.impl.BaseStream;
import com.soldanor.session.support.AcceptFlags;
import com.soldanor.transport.BindRequest;
import com.soldanor.transport.SessionRequest;
import com.soldanor.util.AsciiString;

/**
 * The context a session request runs in: the engine that writes to the client,
 * the session and connection the request came on, the server, the user and the
 * tracker of the connection's streams.
 */
public class SessionContext {

    /** The tag of the running context; never null. */
    public static String getTag() {
        return "";
    }

    public interface Engine {
        MessageWriter createWriter(Transport session, Object serverContext, Connection connection);

        void reset();

        boolean isActive();
    }

    /** The session a request came on. */
    public interface Transport extends com.soldanor.dispatch.events.Session {
        Request getRequest();

        /** The history the session's requests are recorded in. */
        java.util.List<RequestSpec> getHistory();

        Endpoint getEndpoint();

        ItemIdentity getIdentity();
    }

    public interface Endpoint {
        String getHost();

        int getPort();

        AsciiString getKey();
    }

    public interface Server {
        Object getContext();

        Settings getSettings();

        Object getRequestInfo();
    }

    public static class Settings {
        public final Limits limits;

        public Settings(Limits limits) {
            this.limits = limits;
        }
    }

    public static class Limits {
        /** Whether new sessions go through the policy checks of their request. */
        public final boolean enforced;

        public Limits(boolean enforced) {
            this.enforced = enforced;
        }
    }

    public interface Connection {
        MessageWriter getState(MessageWriter writer);

        boolean isRecovering();

        boolean supportsRebind();

        boolean isPolling();

        boolean isRetrying();

        void setSpec(RequestSpec spec);

        RequestSpec getSpec();

        boolean authenticate(String user, AsciiString token, boolean strict, Logger logger);

        void accept();

        RequestInfo getRequestInfo();
    }

    public interface RequestInfo {
        AsciiString getSessionKey();
    }

    public interface User {
        void setClientProfile(ClientProfile profile);

        void setRequest(SessionRequest request);

        Account getAccount();

        AcceptFlags createAcceptFlags(BindRequest request);
    }

    public static class Account {
        public final String referer;
        private final AsciiString token;
        private final AsciiString userId;

        public Account(String referer, AsciiString token, AsciiString userId) {
            this.referer = referer;
            this.token = token;
            this.userId = userId;
        }

        public AsciiString getToken() {
            return token;
        }

        public AsciiString getUserId() {
            return userId;
        }
    }

    public interface Tracker {
        void attach(BaseStream stream, Connection connection, boolean bind, User user);

        long currentTimeMillis();
    }

    public final Engine engine;
    public final Transport session;
    public final Server server;
    public final Connection connection;
    public final User user;
    public final Tracker tracker;
    private final Logger logger;
    private final boolean shared;

    public SessionContext(Engine engine, Transport session, Server server, Connection connection, User user,
            Tracker tracker, Logger logger, boolean shared) {
        this.engine = engine;
        this.session = session;
        this.server = server;
        this.connection = connection;
        this.user = user;
        this.tracker = tracker;
        this.logger = logger;
        this.shared = shared;
    }

    public Logger getLogger() {
        return logger;
    }

    public Logger getLog() {
        return logger;
    }

    /** Whether the session is shared by other streams of the client. */
    public boolean isShared() {
        return shared;
    }
}
