package com.soldanor.session2;

import com.soldanor.core.ConversionException;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.request.ClientRequest;
import com.soldanor.request.RequestOptions;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.subscription.errors.CodedRequestException;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;

/**
 * A session request as read from a client: its kind, its text (name=value pairs separated by '&', each
 * URL-encoded), its id and the subscription request it carries, or that is read from its text for the
 * session it names.
 */
public class ClientMessage {

    public enum Kind {
        ACTIVATION, SUBSCRIPTION, CONTROL, COMMAND
    }

    private final Kind kind;

    private final AsciiString data;

    private final String requestId;

    private SubscriptionBuilder subscription;

    private final Deadline deadline;

    /** Where the request is carried out, and for which session; set by prepare and bind. */
    private RequestEnvironment environment;

    private ClientSession session;

    private String sessionId;

    private TaskContext task;

    /**
     * @param requestId the id the client gave the request, or null when none
     * @param subscription the subscription request it carries, or null when it is read by prepare
     */
    public ClientMessage(Kind kind, AsciiString data, String requestId, SubscriptionBuilder subscription,
            Deadline deadline) {
        this.kind = kind;
        this.data = data;
        this.requestId = requestId;
        this.subscription = subscription;
        this.deadline = deadline;
    }

    public AsciiString getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isActivation() {
        return kind == Kind.ACTIVATION;
    }

    public boolean isSubscription() {
        return kind == Kind.SUBSCRIPTION;
    }

    public boolean isControl() {
        return kind == Kind.CONTROL;
    }

    public boolean isCommand() {
        return kind == Kind.COMMAND;
    }

    public SubscriptionBuilder getSubscription() {
        return subscription;
    }

    public SubscriptionBuilder getCommand() {
        return subscription;
    }

    /** @return the text of a control request: the message it carries */
    public String getControl() {
        return data.toString();
    }

    public Deadline getDeadline() {
        return deadline;
    }

    /** @return null: the recovery point is read by a parameter name hidden in this build */
    public Integer getRecoveryId() {
        return null;
    }

    /** @return false: the forcing flag is read by a parameter name hidden in this build */
    public boolean isForced() {
        return false;
    }

    /** @return null: the items to recover are read by a parameter name hidden in this build */
    public AsciiString getItems() {
        return null;
    }

    /** @return false: the request's answer does not wait for a response of the session */
    public boolean isAsynchronous() {
        return false;
    }

    /** @return false: the client waits for the request's answer */
    public boolean isOneWay() {
        return false;
    }

    /**
     * Reads the subscription request of the text for the given session, to be carried out in the given
     * environment.
     *
     * @throws MalformedRequestException when the text is not a subscription request
     * @throws CodedRequestException when the subscription request is refused, with the code for the client
     */
    public void prepare(RequestEnvironment environment, ClientSession session)
            throws MalformedRequestException, CodedRequestException {
        this.environment = environment;
        this.session = session;
        subscription = new SubscriptionBuilder(AsciiString.EMPTY);
        try {
            subscription.addSubscriptions(new ClientRequest(SessionBase.toParameters(data), false, null), session,
                    new RequestOptions(false));
        } catch (ConversionException e) {
            throw new MalformedRequestException(e.getMessage());
        } catch (MalformedRequestException e) {
            throw e;
        } catch (RequestException e) {
            CodedRequestException coded = new CodedRequestException(e.getMessage(), e.getCode());
            coded.setItem(e.getItem());
            throw coded;
        }
    }

    /** Binds the request to the session of the given id, to be carried out by the given task context. */
    public void bind(RequestEnvironment environment, ClientSession session, String sessionId, TaskContext task) {
        this.environment = environment;
        this.session = session;
        this.sessionId = sessionId;
        this.task = task;
    }
}
