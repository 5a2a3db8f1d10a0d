package com.soldanor.internal.events;

import com.soldanor.data.FrameException;
import com.soldanor.data.TextBuffer;
import com.soldanor.engine.table.ItemGroup;
import com.soldanor.internal.SessionClosedException;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.i.buffer.SubscriptionFuture;
import com.soldanor.internal.session.RequestRejectedException;
import com.soldanor.internal.session.SessionItem;
import com.soldanor.remote.metadata.ListenerStateException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.remote.metadata.RetryException;
import com.soldanor.remote.metadata.UnexpectedNotificationException;
import com.soldanor.session2.protocol.Response;
import com.soldanor.session2.protocol.ResponseException;
import com.soldanor.subscription.CachedRequest;
import com.soldanor.subscription.ItemRemoval;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.subscription.SubscriptionListener;
import com.soldanor.subscription.UpdateOperation;
import com.soldanor.subscription.errors.CodedRequestException;
import com.soldanor.subscription.errors.FatalException;
import com.soldanor.subscription.errors.RequestTimeoutException;

/**
 * Operations bound to a {@link ClientSession}.
 */
public interface SubscriptionManager {

    /**
     * @return the {@link ClientSession} associated to this handler
     */
    ClientSession getState();

    /**
     * Reading a response can fail only with ResponseException or with unchecked exceptions.
     */
    Response readResponse() throws ResponseException;

    /**
     * subscribe declares only rejection and closed-session failures, whereas sendRequest also
     * declares timeout, frame, response, protocol and unexpected-notification failures.
     */
    void subscribe(SubscriptionBuilder subscription) throws RequestRejectedException, SessionClosedException;

    void sendRequest(SubscriptionBuilder request) throws FatalException, RequestRejectedException,
            RequestTimeoutException, FrameException, SessionClosedException, ResponseException,
            ProtocolException, UnexpectedNotificationException;

    void addListener(SubscriptionListener subscription) throws SessionClosedException, ListenerStateException;

    void removeItem(ItemRemoval operation) throws SessionClosedException, ListenerStateException;

    /**
     * Among the three openStream variants, only openStreamRetry declares ResponseException; all
     * three declare RetryException.
     */
    SubscriptionFuture openStream(CachedRequest request) throws SessionClosedException, ListenerStateException,
            RetryException;

    SubscriptionFuture openStreamRetry(CachedRequest request) throws SessionClosedException, ResponseException,
            ListenerStateException, RetryException;

    SubscriptionFuture openStreamAsync(CachedRequest request) throws SessionClosedException,
            ListenerStateException, RetryException;

    /**
     * The parameter name shapshotSupeprPoller is kept exactly as it appears in the declaration.
     */
    void updateItem(SessionItem subscription, SubscriptionBuilder shapshotSupeprPoller,
            UpdateOperation updateOperation);

    /**
     * From here on, no method declares a checked exception, so their failures can surface only as
     * unchecked exceptions.
     */
    void closeItem(UpdateOperation updateOperation);

    void rejectItem(String response, int requestType);

    void sendCommand(String name, int requestType, UpdateOperation updateOperation);

    void sendMessage(String message, int fields, UpdateOperation connection);

    /**
     * processBatch receives a TextBuffer of lines, while processLine handles a single String line.
     */
    void processBatch(TextBuffer lines);

    void processLine(String line);

    /** Adds the tables of the given request and starts their items. */
    void add(SubscriptionBuilder request) throws RequestRejectedException;

    /** Carries out the given request on the tables it names. */
    void process(SubscriptionBuilder request) throws CodedRequestException, RequestRejectedException;

    /** Takes back the tables of a failed request: those of the target group, or all of the request's. */
    void failRequest(ItemGroup target, SubscriptionBuilder request, int code);

    /** Takes back every table, as the session's requests failed with the given code. */
    void failAll(int code);

    /** Sends the given control message to the client. */
    void sendControl(String message);
}
