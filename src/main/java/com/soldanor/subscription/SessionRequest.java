package com.soldanor.subscription;

import com.soldanor.control.client.ClientInfo;
import com.soldanor.dispatch.events.Session;
import com.soldanor.request.Request;
import com.soldanor.transport.BindRequest;
import com.soldanor.transport.Client;
import com.soldanor.util.AsciiString;

import java.util.Map;

/**
 * A request that binds a stream to an existing session: the session it names,
 * and the id of the request, if it has one. The parameter names are hidden
 * strings that read "".
 */
public class SessionRequest implements BindRequest {

    private final Request request;

    public SessionRequest(Request request, Object requestInfo) {
        this.request = request;
    }

    public AsciiString getSessionParameter() {
        AsciiString value = request.getParameter("");
        return value == null ? AsciiString.EMPTY : value;
    }

    /** @return the request's id, or null when it has none or it is not a number */
    public Long getRequestId() {
        AsciiString value = request.getParameter("");
        try {
            return value == null ? null : Long.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The client as the request describes it, with no properties of its own. */
    public Client getClient() {
        String id = request.getInfo().describe();
        return new Client() {
            public String getId() {
                return id;
            }

            public ClientInfo getInfo() {
                return new ClientInfo(id, null);
            }

            public Map<String, String> getProperties() {
                return Map.of();
            }
        };
    }

    public AsciiString getLock() {
        return getSessionParameter();
    }

    public void setState(Session session, String step) {
    }

    public Feedbacks getFeedbacks() {
        return () -> { };
    }
}
