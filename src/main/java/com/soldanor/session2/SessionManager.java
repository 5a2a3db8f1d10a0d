/*
 * Routes one parsed client request, held in a SessionState, to the live session it names, and
 * reports the outcome to an optional listener. processState decodes the session id from the
 * request data, looks the session up and checks the client. Activation, subscription and control
 * requests are then finished at once, while commands are prepared and either queued or left for a
 * later response. handleResponse finishes such a command later, either starting it from a Response
 * when it is asynchronous or binding and dispatching it otherwise. Failures become listener
 * callbacks plus a notifier signal when a listener exists, and thrown exceptions when it does not.
 */
package com.soldanor.session2;

import com.soldanor.util.AsciiString;
import com.soldanor.core.Batch;
import com.soldanor.core.ConversionException;
import com.soldanor.internal.SessionException;
import com.soldanor.core.StatusMessage;
import com.soldanor.core.Tracing;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.init.ConfigReader;
import com.soldanor.internal.RequestException;
import com.soldanor.internal.buffer.DataBuffer;
import com.soldanor.internal.errors.ProcessingException;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.internal.events.SubscriptionFilters;
import com.soldanor.internal.events.SubscriptionManager;
import com.soldanor.events.ListenerRegistry;
import com.soldanor.session2.protocol.Response;
import com.soldanor.server.close.CloseCode;
import com.soldanor.remote.metadata.AdapterException;
import com.soldanor.core.metadata.MetadataException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.request.ClientConnection;
import com.soldanor.request.client.ClientException;
import com.soldanor.session2.dispatch.DispatchException;
import com.soldanor.subscription.ErrorCodes;
import com.soldanor.subscription.RecoveryFilter;
import com.soldanor.subscription.ServerContext;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.subscription.errors.CodedRequestException;
import com.soldanor.subscription.errors.CommandRejectedException;
import com.soldanor.subscription.errors.RefusedRequestException;
import com.soldanor.subscription.errors.RejectionException;

/**
 * Each instance holds only an optional ServerContext and a state handle. All request handling is
 * static and works solely on the SessionState it is given, so one instance is never tied to one
 * request. The static fields are set once, in the static initializer, when the class loads.
 */
public class SessionManager extends SessionBase {
    
    /**
     * Created once per instance from the class and the instance itself. getState hands back this
     * same handle on every call.
     */
    private final LockHandle state = ObjectProvider.create (ObjectProvider.class, this);
    
    /**
     * Set only in the static initializer from a configuration flag that defaults to false, and
     * exposed through isActive.
     */
    private static boolean connectionActive;

    /**
     * Stays null when the no-argument constructor is used, so readers of getContext must allow for
     * null.
     */
    private final ServerContext context;
    /**
     * Obtained once at class load through registryFor and shared by every instance; getRegistry
     * returns it.
     */
    private static final ListenerRegistry listenerRegistry;
    /**
     * Obtained once at class load through holderFor and shared by every instance; getFactory
     * returns it.
     */
    private static final FactoryHolder factory;
    
    public SessionManager ()
    {
        // Delegates with a null context, so instances built this way have no ServerContext.
        this (null);
    }

    public SessionManager (ServerContext context)
    {
        this.context = context;
    }
    
    /**
     * Returns the handle made at construction, not a new one per call.
     */
    @Override
    public LockHandle getState ()
    {
        return state;
    }

    /**
     * Returns true when the request is fully answered, whether by being sent or by a failure
     * reported to the listener, in which case the notifier has been signalled. Returns false for
     * commands that are prepared but not finished. Synchronous commands are queued on
     * waitingCommands, and asynchronous ones wait for handleResponse. Exceptions escape only where
     * no listener can take the report, or where the case is always a rejection.
     */
    private static boolean processState (SessionState sessionState) throws SessionException, RejectionException, ClientException, MetadataException
    {
        // An error recorded earlier on the state wins over the current request, and nothing below
        // runs, not even the session lookup.
        if (sessionState.pendingError != null)
            throw sessionState.pendingError;

        AsciiString request = sessionState.request.getData ();
        String request_id = sessionState.request.getRequestId ();
        // Checked only when assertions are enabled; with them off, a null request reaches
        // toRequestString unchecked.
        assert (request != null);
        String sessionId;
        try
        {
            // The session id is converted from the raw ASCII request data before any lookup. A
            // conversion failure is reported as a rejection carrying the request id, with the
            // conversion message appended to a fixed prefix.
            sessionId = toRequestString (request, decodeString(13510, 7539));
        }
        catch (ConversionException ce)
        {
            throw new CommandRejectedException (request_id, decodeString(13531, -28582) + ce.getMessage ());
        }

        // The client is read from the environment's connection before the try block, so a failure
        // here is not handled by the catch clauses below.
        ClientConnection client = sessionState.environment.getConnection ().getClient ();
        try
        {
            // The session is looked up with this state's connection and stored on the state. Later
            // steps, and the CodedRequestException handler below, read it from
            // sessionState.session rather than from a local variable.
            sessionState.session = (LiveSession) Protocol.sessionTable.lookup (sessionId, sessionState.connection, null);
            assert (sessionState.session != null);
            // touch runs before checkClient, so the session is touched even when the client check
            // then throws and no request branch runs.
            sessionState.session.touch ();

            ClientContext clientContext = sessionState.session.getClientContext ();

            // The client of the current connection is compared with the identity stored in the
            // session's client context. Any exception from here skips every request branch below.
            checkClient (client, clientContext.getIdentity ());

            // The listener learns the client context before the request kind is examined, so all
            // four kinds report it the same way.
            if (sessionState.listener != null)
                sessionState.listener.onClient (clientContext);
            
            // The branches are tried in a fixed order: activation, then subscription, then
            // control, and otherwise a command. Each of the first three ends with onSent followed
            // by signalDone, but only when a listener exists, and always returns true.
            if (sessionState.request.isActivation ())
            {
                // The notice is sent before activateSession runs, so a listener sees it even when
                // activation then throws.
                if (sessionState.listener != null)
                    sessionState.listener.onNotice (new StatusMessage (decodeString(13546, -24615)), null);
                
                activateSession (sessionState, sessionId);
                
                if (sessionState.listener != null)
                {
                    sessionState.listener.onSent (request_id);
                    sessionState.notifier.signalDone ();
                }
                return true;
            }
            else if (sessionState.request.isSubscription ())
            {
                // Subscription requests send no notice before the work, unlike activation and
                // control requests.
                openSubscription (sessionState);

                if (sessionState.listener != null)
                {
                    sessionState.listener.onSent (request_id);
                    sessionState.notifier.signalDone ();
                }
                return true;
            }
            else if (sessionState.request.isControl ())
            {
                // As with activation, the notice precedes the work, so it is delivered even when
                // sendControlMessage fails.
                if (sessionState.listener != null)
                    sessionState.listener.onNotice (new StatusMessage (decodeString(13521, -9885)), null);
                
                sendControlMessage (sessionState);

                if (sessionState.listener != null)
                {
                    sessionState.listener.onSent (request_id);
                    sessionState.notifier.signalDone ();
                }
                return true;
            }
            else
            {
                // Any request that matched none of the other kinds must be a command. It is
                // prepared against the environment and the session handle before deciding whether
                // to queue it.
                assert (sessionState.request.isCommand ());
                sessionState.request.prepare (sessionState.environment, sessionState.session.getHandle ());
                // Asynchronous commands are never queued. If their deadline has already passed,
                // the MalformedRequestException thrown here is caught below and always wrapped as
                // a CommandRejectedException. Otherwise false leaves the command waiting for
                // handleResponse to supply a Response.
                if (sessionState.request.isAsynchronous ())
                {
                    if (sessionState.request.getDeadline ().hasPassed ())
                        throw new MalformedRequestException (decodeString(13544, 16369));
                    return false;
                }
                // Synchronous commands are queued, and false tells the caller that the work is not
                // done yet. Completion then runs through the synchronous branch of handleResponse.
                sessionState.waitingCommands.enqueue (sessionState.request.getCommand ());
                return false;
            }
        }
        catch (MalformedRequestException e)
        {
            // A malformed request is wrapped as a rejection with the request id whether or not a
            // listener exists. It is never reported through onError here.
            throw new CommandRejectedException (request_id, e);
        }
        catch (CodedRequestException ie)
        {
            // Only the command path is expected to raise a coded error. With a listener, the
            // failed target is marked on the session's subscriptions before logging and onError,
            // so the subscription state already reflects the failure when the listener is told.
            assert (sessionState.request.isCommand ());
            request_id = sessionState.request.getRequestId ();
            if (sessionState.listener != null)
            {
                assert (ie.getTarget () != null);
                sessionState.session.getSubscriptions ().failRequest (ie.getTarget (), sessionState.request.getCommand (), ie.getCode ());
                sessionState.logger ().info (decodeString(13533, -1498) + ie.getMessage ());
                sessionState.listener.onError (request_id, ie.getCode (), ie.getDetail ());
                sessionState.notifier.signalError ();
                return true;
            }
            else
            {
                // Without a listener, the coded error becomes a SessionException whose second
                // argument is true, carrying the original message after a fixed prefix.
                throw new SessionException (decodeString(13504, -18969) + ie.getMessage (), true);
            }
        }
        catch (RequestException ex)
        {
            // With a listener, activation failures are logged at warn level and all other kinds at
            // info. onFailure then passes the exception's own fatal flag, which handleResponse
            // never does.
            request_id = sessionState.request.getRequestId ();
            
            if (sessionState.listener != null)
            {
                if (sessionState.request.isActivation ())
                {
                    sessionState.logger ().warn (ex.getReason ());
                }
                else
                {
                    sessionState.logger ().info (ex.getReason ());
                }
                sessionState.listener.onFailure (request_id, ex.isFatal ());
                sessionState.notifier.signalError ();
                return true;
            }
            else
            {
                // Without a listener, a fixed message is thrown with the flag true, and the reason
                // text from the RequestException is not included.
                throw new SessionException (decodeString(13516, 20258), true);
            }
        }
    }

    /**
     * Finishes a command that processState left pending. It returns false only on the asynchronous
     * path, after startSession; every other normal end, including failures reported to the
     * listener, returns true. It requires a command request, and the listener rules decide between
     * reporting and throwing exactly as in processState.
     */
    private static boolean handleResponse (SessionState sessionState, Response response) throws CommandFailedException, SessionException, AdapterException
    {
        String request_id = sessionState.request.getRequestId ();
        try
        {
            assert (sessionState.request.isCommand ());
            if (sessionState.request.isAsynchronous ())
            {
                // An asynchronous command needs a listener. Without one, this exception is caught
                // below, and because the listener is null the catch takes its else branch and
                // throws CommandFailedException wrapping the rejection.
                if (sessionState.listener == null)
                    throw new MalformedRequestException (decodeString(13523, -30561));
                // A null response is thrown as a SessionException with the flag true, rather than
                // being turned into a rejection.
                if (response == null)
                    throw new SessionException (decodeString(13514, -24661), true);
                startSession (sessionState, response);
                return false;
            }
            else
            {
                // The synchronous path binds, registers and dispatches the command in
                // initializeSession before any success is reported, so any failure there skips
                // onSent.
                initializeSession (sessionState);
                
                if (sessionState.listener != null)
                {
                    // There are three outcomes, each followed by signalDone. If the client is
                    // open, onSent is called. If it is closed, onSent is still called for one-way
                    // requests. Otherwise onIgnored is called, so a closed client with a two-way
                    // request gets onIgnored and then signalDone.
                    if (sessionState.environment.getConnection ().getClient ().isOpen ())
                    {
                        sessionState.listener.onSent (request_id);
                    }
                    else
                    {
                        if (sessionState.request.isOneWay ())
                        {
                            sessionState.listener.onSent (request_id);
                        }
                        else
                        {
                            sessionState.listener.onIgnored ();
                        }
                    }
                    sessionState.notifier.signalDone ();
                }
            }
        }
        catch (MalformedRequestException e)
        {
            // The rejection is built first so its message can be both logged and reported. onError
            // with BAD_REQUEST is used only when a listener exists and canReport is true; in any
            // other case the rejection is thrown inside CommandFailedException.
            CommandRejectedException rejection = new CommandRejectedException (request_id, e);
            if (sessionState.listener != null && sessionState.listener.canReport ())
            {
                sessionState.logger ().error (decodeString(13528, 27627) + rejection.getMessage () + "");
                sessionState.listener.onError (request_id, ErrorCodes.BAD_REQUEST, rejection.getMessage ());
                sessionState.notifier.signalError ();
            }
            else
            {
                throw new CommandFailedException (rejection);
            }
        }
        catch (ProtocolException e)
        {
            // Protocol errors are always logged at severe level with their cause, before deciding
            // whether to report or throw. Every SessionException thrown from this handler passes
            // false as its second argument, unlike the other handlers, which pass true.
            sessionState.logger ().severe (e.getMessage () + "", e.getCause ());
            if (sessionState.listener != null)
            {
                // A listener that cannot report still causes a throw. The request id is built into
                // the message when it is present, and a fixed postfix is used when it is null.
                if (sessionState.listener.canReport ())
                {
                    sessionState.listener.onError (request_id, ErrorCodes.PROTOCOL_ERROR, e.getMessage ());
                    sessionState.notifier.signalError ();
                }
                else
                {
                    String postfix;
                    if (request_id != null)
                        postfix = decodeString(13509, 26970) + request_id;
                    else
                        postfix = decodeString(13532, 28882);
                    throw new SessionException (decodeString(13529, -21359) + postfix + decodeString(13522, 14972) + e.getMessage (), false);
                }
            }
            else
            {
                // Without a listener the message also depends on whether the request id is null. A
                // non-null id is placed between two fixed parts ahead of the protocol error text.
                if (request_id != null)
                    throw new SessionException (decodeString(13511, -555) + request_id + decodeString(13547, -28334) + e.getMessage (), false);
                throw new SessionException (decodeString(13508, -5208) + e.getMessage (), false);
            }
        }
        catch (CodedRequestException ie)
        {
            // No failRequest call is made here. dispatchMessage marks the target before
            // rethrowing, and initializeSession does so only when a listener exists, which is the
            // only case this branch reports.
            if (sessionState.listener != null)
            {
                sessionState.logger ().info (decodeString(13525, 10731) + ie.getMessage ());
                sessionState.listener.onError (request_id, ie.getCode (), ie.getDetail ());
                sessionState.notifier.signalError ();
            }
            else
            {
                throw new SessionException (decodeString(13534, 18009) + ie.getMessage (), true);
            }
        }
        catch (RequestException ex)
        {
            if (sessionState.listener != null)
            {
                sessionState.logger ().info (ex.getReason ());
                // Non-fatal failures are expected at this point, so onFailure is always called
                // with false rather than the exception's own flag.
                assert (!ex.isFatal ());
                sessionState.listener.onFailure (request_id, false);
                sessionState.notifier.signalError ();
            }
            else
            {
                throw new SessionException (decodeString(13517, -31887), true);
            }
        }
        catch (ProcessingException ex)
        {
            // Processing failures are reported with the PROCESSING_ERROR code and the exception's
            // message. Without a listener, only a fixed message is thrown.
            if (sessionState.listener != null)
            {
                sessionState.logger ().info (ex.getMessage ());
                sessionState.listener.onError (request_id, ErrorCodes.PROCESSING_ERROR, ex.getMessage ());
                sessionState.notifier.signalError ();
            }
            else
            {
                throw new SessionException (decodeString(13520, -10308), true);
            }
        }
        
        // Reached after a completed synchronous command, or after any catch that reported to the
        // listener instead of throwing.
        return true;
    }

    /**
     * Activates the session named by sessionId, building a filter buffer that depends on whether
     * the request carries a recovery id. The activation attempt passes the MANAGED_FILTER close
     * reason, the request's forced flag as overwrite, and false. A refused activation raises a
     * RequestException carrying the RECORDING_FILTER buffer and the session id.
     */
    private static void activateSession (SessionState sessionState, String sessionId) throws RequestException, MetadataException, SessionException
    {
        assert (sessionState.request.isActivation ());
        
        // The tracing batch is started with the current timer time and closed in the finally
        // block. It therefore finishes whether activation succeeds or throws.
        Batch batch = Tracing.begin (Tracing.timer.now (), decodeString(13524, -11799));
        Integer recoveryId = sessionState.request.getRecoveryId ();
        boolean overwrite = sessionState.request.isForced ();
        try
        {
            final DataBuffer data;
            // A null recovery id selects the empty filter. Testing it first keeps a null Integer
            // from reaching RecoveryFilter.of in the other branch.
            if (recoveryId == null)
            {
                data = SubscriptionFilters.EMPTY_FILTER.toBuffer ();
                sessionState.logger ().info (decodeString(13519, -5262) + sessionId);
            }
            else
            {
                // The requested items are encoded to an ASCII string and combined with the
                // recovery id. The log line then records both the session id and the recovery id.
                String requiredItems = AsciiString.encode (sessionState.request.getItems ());
                data = new DataBuffer (RecoveryFilter.of (recoveryId, requiredItems));
                sessionState.logger ().info (decodeString(13507, 31654) + sessionId + decodeString(13505, -29580) + recoveryId + "");
            }
            // Only a false result from tryActivate leads to the failure path. Exceptions from
            // tryActivate itself propagate directly, through the finally block.
            boolean successful = Protocol.sessionTable.tryActivate (sessionId, CloseCode.MANAGED_FILTER.toReason (), overwrite, false);
            if (!successful)
            {
                Protocol.sessionTable.lookup (sessionId, null, null);
                throw new RequestException (SubscriptionFilters.RECORDING_FILTER.toBuffer (),
                        decodeString(13518, 14036),
                        sessionId);
            }
        } 
        finally
        {
            batch.finish ();
        }
    }

    /**
     * Handles a synchronous command: it refuses creation when that is disabled, binds the request,
     * registers addition commands and then dispatches. There are two try blocks. The first marks
     * subscription failures for coded errors raised during setup and rethrows them. The second
     * turns dispatch failures into coded or malformed-request exceptions that handleResponse
     * understands.
     */
    private static void initializeSession (SessionState sessionState) throws ProcessingException, SessionException, MalformedRequestException, CodedRequestException, RequestException, ProtocolException, AdapterException
    {
        assert (sessionState.request.isCommand ());
        assert (sessionState.session != null);

        String id = sessionState.session.getSessionId ();
        sessionState.logger ().info (decodeString(13527, -1508) + id);
        
        SubscriptionManager subscriptions = sessionState.session.getSubscriptions ();
        
        // The task context is taken from the calling thread, so bind receives the context of
        // whichever thread runs handleResponse.
        TaskContext task = TaskContext.current ();
        
        try
        {
            // creationDisabled is read on every call. When it is set, the request is refused with
            // NOT_ALLOWED before it is bound, so nothing is attached.
            if (Protocol.creationDisabled)
                throw new RefusedRequestException (decodeString(13526, -4301), ErrorCodes.NOT_ALLOWED);
            
            // A command must not already be attached, because additions are attached just below.
            // With assertions enabled, initialising the same command twice fails here.
            assert (!sessionState.request.getCommand ().isAttached ());
            sessionState.request.bind (sessionState.environment, sessionState.session.getHandle (), id, task);

            SubscriptionBuilder command = sessionState.request.getCommand ();
            
            // Only additions are added to the subscription manager and attached to the session
            // handle before dispatch. Configurations, removals and updates go straight to
            // dispatchMessage.
            if (command.isAddition ()) {
                subscriptions.add (command);
                command.attach (sessionState.session.getHandle ());
            }
        }
        catch (CodedRequestException ie)
        {
            if (sessionState.listener != null)
            {
                // Subscription requests fail every subscription with the error code, while other
                // requests fail only the named target. In both cases the error is rethrown
                // afterwards, with or without a listener.
                if (sessionState.request.isSubscription ())
                {
                    assert false;
                    assert (ie.getTarget () == null);
                    subscriptions.failAll (ie.getCode ());
                }
                else
                {
                    assert (ie.getTarget () != null);
                    subscriptions.failRequest (ie.getTarget (), sessionState.request.getCommand (), ie.getCode ());
                }
            }
            throw ie;
        }

        try
        {
            dispatchMessage (sessionState.request.getCommand (), subscriptions);
        }
        catch (DispatchException de)
        {
            // A listener that is limited turns a dispatch failure into a coded LIMIT_REACHED
            // error. For example, in handleResponse with a listener, that error reaches the
            // CodedRequestException catch and onError receives LIMIT_REACHED. Otherwise the
            // dispatch message becomes a MalformedRequestException, which is reported as
            // BAD_REQUEST or thrown as CommandFailedException.
            if (sessionState.listener != null && sessionState.listener.isLimited ())
                throw new CodedRequestException (decodeString(13545, -13778), ErrorCodes.LIMIT_REACHED);
            throw new MalformedRequestException (de.getMessage ());
        }
    }

    /**
     * Handles an asynchronous command. It binds the request exactly as initializeSession does,
     * then hands the response and session id to SubscriptionHelper.complete. There is no
     * creationDisabled check and no addition or dispatch step on this path.
     */
    private static void startSession (SessionState sessionState, Response response) throws SessionException, MalformedRequestException, CodedRequestException, ProtocolException, AdapterException
    {
        // responsesEnabled is read on every call. When it is off, the command is refused with
        // NOT_SUPPORTED before anything is logged or bound.
        if (!Protocol.responsesEnabled)
            throw new RefusedRequestException (decodeString(13535, 28751), ErrorCodes.NOT_SUPPORTED);
        assert (sessionState.session != null);
        
        String id = sessionState.session.getSessionId ();
        // Uses the same string-table slot and key as the log line in openSubscription, so both
        // messages start with the same decoded prefix.
        sessionState.logger ().info (decodeString(13513, 32347) + id + decodeString(13530, 4187));

        TaskContext task = TaskContext.current ();

        sessionState.request.bind (sessionState.environment, sessionState.session.getHandle (), id, task);
        
        SubscriptionHelper.complete (sessionState, response, id);
    }

    /**
     * Hands the request's subscription to the session's subscription manager after logging the
     * session id. Failures propagate to processState, where a listener decides between reporting
     * and throwing.
     */
    private static void openSubscription (SessionState sessionState) throws RequestException, MetadataException 
    {
        assert (sessionState.request.isSubscription ());
        assert (sessionState.session != null);

        String id = sessionState.session.getSessionId ();
        sessionState.logger ().info (decodeString(13513, 32347) + id);

        SubscriptionManager subscriptions = sessionState.session.getSubscriptions ();

        // For a client context in recovery, the subscription is reset first, so subscribe sees the
        // reset state rather than the state carried by the request.
        if (sessionState.session.getClientContext ().isRecovery ())
            sessionState.request.getSubscription ().reset ();

        subscriptions.subscribe (sessionState.request.getSubscription ());
    }

    /**
     * Forwards the request's control payload to the session's subscription manager. It has no
     * branching of its own; errors propagate to processState.
     */
    private static void sendControlMessage (SessionState sessionState) throws RequestException, MetadataException 
    {
        assert (sessionState.request.isControl ());
        assert (sessionState.session != null);

        String id = sessionState.session.getSessionId ();
        sessionState.logger ().info (decodeString(13515, 1342) + id);

        SubscriptionManager subscriptions = sessionState.session.getSubscriptions ();
        
        subscriptions.sendControl (sessionState.request.getControl ());
    }

    /**
     * Accepts only configuration, removal, update and addition commands, and rejects anything else
     * as malformed before processing. After a processing failure it marks the affected
     * subscriptions and then rethrows, so callers always see the original exception.
     */
    private static void dispatchMessage (SubscriptionBuilder command, SubscriptionManager subscriptions) throws MalformedRequestException, ProcessingException, CodedRequestException, SessionException, RequestException, DispatchException, ProtocolException, AdapterException 
    {
        if (!command.isConfiguration () && !command.isRemoval () && !command.isUpdate () && !command.isAddition ())
            throw new MalformedRequestException (decodeString(13506, 5458));
        
        try
        {
            // Coded failures mark their named target. Other request failures mark the whole
            // command with NOT_EXECUTED, except for configurations, which are rethrown without
            // being marked. For example, a failing update is marked as not executed, while a
            // failing configuration is not.
            subscriptions.process (command);
        }
        catch (CodedRequestException ie)
        {
            assert (ie.getTarget () != null);
            subscriptions.failRequest (ie.getTarget (), command, ie.getCode ());
            throw ie;
        }
        catch (RequestException ex)
        {
            // Only non-fatal failures are expected from process; this is checked only when
            // assertions are enabled.
            assert (!ex.isFatal ());
            if (!command.isConfiguration ())
                subscriptions.failRequest (null, command, ErrorCodes.NOT_EXECUTED);
            throw ex;
        }
    }
    
    /**
     * Static access to an instance field for the rest of the package. The instance must not be
     * null, and the result is null for instances built without a context.
     */
    static ServerContext getContext(SessionManager instance) {
        return instance.context;
    }

    /**
     * Package-level getter for the shared registry set at class load.
     */
    static ListenerRegistry getRegistry() {
        return listenerRegistry;
    }

    /**
     * Package entry point to processState, returning its result unchanged: true when the request
     * is answered, false when a command is still pending.
     */
    static boolean processRequest(SessionState state) throws SessionException, RejectionException, ClientException, MetadataException {
        return processState(state);
    }
    
    /**
     * Package-level getter for the shared factory holder set at class load.
     */
    static FactoryHolder getFactory() {
        return factory;
    }
    
    /**
     * Reports the flag read from configuration at class load; nothing in this class changes it
     * afterwards.
     */
    static boolean isActive() {
        return connectionActive;
    }
    
    /**
     * Package entry point to handleResponse, returning its result unchanged: false only when an
     * asynchronous command was started from the response.
     */
    static boolean dispatchResponse(SessionState state,
            Response response)
            throws CommandFailedException, SessionException, AdapterException {
        return handleResponse(state, response);
    }
    
    // Decodes the class's string table, then reads the static settings
    static {
        // Holds the first-stage strings in the order they are produced. Its 36 slots match the
        // size of decodedStrings.
        String[] tmp = new String[36];
        int stringBank = 0;
        String blob = "";
        int next = ""
                .length();
        // base is the length of the chunk about to be read. After each chunk, the character at the
        // next position of the blob gives the length of the following chunk.
        char base = '\u001b';
        int position = -1;
        // coder is combined with each of the seven rotating keys; each blob has its own coder
        // value.
        int coder = 64;
        boolean secondBlob = false;
        while (next > 0) {
            position++;
            char[] toParse = blob.substring(position, position + base).toCharArray();
            int index = 0;
            do {
                int charKey;
                // The key cycles through seven values by index modulo 7. Each character is XORed
                // with that key combined with coder, so the same character encodes differently at
                // different positions.
                switch (index % 7) {
                    case 0:
                        charKey = 42;
                        break;
                    case 1:
                        charKey = 115;
                        break;
                    case 2:
                        charKey = 121;
                        break;
                    case 3:
                        charKey = 40;
                        break;
                    case 4:
                        charKey = 49;
                        break;
                    case 5:
                        charKey = 57;
                        break;
                    default:
                        charKey = 28;
                        break;
                }
                toParse[index] = (char) (toParse[index] ^ (coder ^ charKey));
                index++;
            } while (index < toParse.length);

            // Each processed chunk fills the next slot, in order, and is interned.
            tmp[stringBank++] = new String(toParse).intern();

            // position is advanced past the chunk. While it is still inside the blob, the
            // character there becomes the next chunk length and the loop continues.
            if ((position += base) < next) {
                base = blob.charAt(position);
                continue;
            }
            // After the second blob is used up, the loop stops. After the first, it switches to
            // the second blob with a new length, coder and starting position.
            if (secondBlob) {
                break;
            }
            blob = "";
            next = ""
                    .length();
            base = '*';
            position = -1;
            coder = 45;
            secondBlob = true;
        }
        // Both arrays are assigned before the readFlag call, because decodeString reads both of
        // them. Calling it earlier would fail on the unset arrays.
        encodedStrings = tmp;
        decodedStrings = new String[36];
        // The flag name comes from the string table. It is read with an empty second argument and
        // false as the default.
        connectionActive = ConfigReader.readFlag(decodeString(13512, 9767), "", false);
        listenerRegistry = ListenerRegistry.registryFor(ListenerRegistry.class);
        factory = FactoryHolder.holderFor(FactoryHolder.class);
    }

    // Decodes the string at the given index once and caches it
    private static String decodeString(int position, int key) {
        // The slot index is the position XORed with a fixed mask and cut to 16 bits. An index
        // outside the 36 slots throws ArrayIndexOutOfBoundsException.
        int index = (position ^ 0x34cb) & 0xffff;
        // The second decoding stage runs at most once per slot. Later calls return the cached text
        // even if they pass a different key, so the first key used for a position decides its
        // text.
        if (decodedStrings[index] == null) {
            // An empty first-stage slot returns an empty string without caching, so the slot is
            // checked again on the next call.
            if (encodedStrings[index] == null)
                return "";
            char[] array = encodedStrings[index].toCharArray();
            int seed = 0;
            int hi = 0;
            int lo = 0;

            // Only the low 8 bits of the first character select the seed. Cases 0 to 254 are
            // listed, so the default applies only to 255.
            switch ((int) array[0] & 0xff) {
                    case 0:
                            seed = 32;
                            break;
                    case 1:
                            seed = 249;
                            break;
                    case 2:
                            seed = 214;
                            break;
                    case 3:
                            seed = 181;
                            break;
                    case 4:
                            seed = 116;
                            break;
                    case 5:
                            seed = 46;
                            break;
                    case 6:
                            seed = 137;
                            break;
                    case 7:
                            seed = 80;
                            break;
                    case 8:
                            seed = 202;
                            break;
                    case 9:
                            seed = 78;
                            break;
                    case 10:
                            seed = 145;
                            break;
                    case 11:
                            seed = 59;
                            break;
                    case 12:
                            seed = 42;
                            break;
                    case 13:
                            seed = 15;
                            break;
                    case 14:
                            seed = 184;
                            break;
                    case 15:
                            seed = 100;
                            break;
                    case 16:
                            seed = 163;
                            break;
                    case 17:
                            seed = 88;
                            break;
                    case 18:
                            seed = 36;
                            break;
                    case 19:
                            seed = 64;
                            break;
                    case 20:
                            seed = 109;
                            break;
                    case 21:
                            seed = 53;
                            break;
                    case 22:
                            seed = 62;
                            break;
                    case 23:
                            seed = 106;
                            break;
                    case 24:
                            seed = 74;
                            break;
                    case 25:
                            seed = 113;
                            break;
                    case 26:
                            seed = 203;
                            break;
                    case 27:
                            seed = 232;
                            break;
                    case 28:
                            seed = 135;
                            break;
                    case 29:
                            seed = 76;
                            break;
                    case 30:
                            seed = 250;
                            break;
                    case 31:
                            seed = 213;
                            break;
                    case 32:
                            seed = 12;
                            break;
                    case 33:
                            seed = 133;
                            break;
                    case 34:
                            seed = 124;
                            break;
                    case 35:
                            seed = 198;
                            break;
                    case 36:
                            seed = 188;
                            break;
                    case 37:
                            seed = 58;
                            break;
                    case 38:
                            seed = 68;
                            break;
                    case 39:
                            seed = 207;
                            break;
                    case 40:
                            seed = 200;
                            break;
                    case 41:
                            seed = 57;
                            break;
                    case 42:
                            seed = 136;
                            break;
                    case 43:
                            seed = 9;
                            break;
                    case 44:
                            seed = 120;
                            break;
                    case 45:
                            seed = 178;
                            break;
                    case 46:
                            seed = 160;
                            break;
                    case 47:
                            seed = 22;
                            break;
                    case 48:
                            seed = 142;
                            break;
                    case 49:
                            seed = 24;
                            break;
                    case 50:
                            seed = 98;
                            break;
                    case 51:
                            seed = 123;
                            break;
                    case 52:
                            seed = 134;
                            break;
                    case 53:
                            seed = 206;
                            break;
                    case 54:
                            seed = 144;
                            break;
                    case 55:
                            seed = 8;
                            break;
                    case 56:
                            seed = 161;
                            break;
                    case 57:
                            seed = 41;
                            break;
                    case 58:
                            seed = 10;
                            break;
                    case 59:
                            seed = 227;
                            break;
                    case 60:
                            seed = 102;
                            break;
                    case 61:
                            seed = 114;
                            break;
                    case 62:
                            seed = 176;
                            break;
                    case 63:
                            seed = 79;
                            break;
                    case 64:
                            seed = 170;
                            break;
                    case 65:
                            seed = 86;
                            break;
                    case 66:
                            seed = 104;
                            break;
                    case 67:
                            seed = 151;
                            break;
                    case 68:
                            seed = 143;
                            break;
                    case 69:
                            seed = 208;
                            break;
                    case 70:
                            seed = 56;
                            break;
                    case 71:
                            seed = 165;
                            break;
                    case 72:
                            seed = 31;
                            break;
                    case 73:
                            seed = 238;
                            break;
                    case 74:
                            seed = 1;
                            break;
                    case 75:
                            seed = 130;
                            break;
                    case 76:
                            seed = 217;
                            break;
                    case 77:
                            seed = 193;
                            break;
                    case 78:
                            seed = 13;
                            break;
                    case 79:
                            seed = 248;
                            break;
                    case 80:
                            seed = 199;
                            break;
                    case 81:
                            seed = 19;
                            break;
                    case 82:
                            seed = 16;
                            break;
                    case 83:
                            seed = 107;
                            break;
                    case 84:
                            seed = 35;
                            break;
                    case 85:
                            seed = 52;
                            break;
                    case 86:
                            seed = 2;
                            break;
                    case 87:
                            seed = 112;
                            break;
                    case 88:
                            seed = 115;
                            break;
                    case 89:
                            seed = 219;
                            break;
                    case 90:
                            seed = 152;
                            break;
                    case 91:
                            seed = 27;
                            break;
                    case 92:
                            seed = 45;
                            break;
                    case 93:
                            seed = 245;
                            break;
                    case 94:
                            seed = 5;
                            break;
                    case 95:
                            seed = 222;
                            break;
                    case 96:
                            seed = 83;
                            break;
                    case 97:
                            seed = 226;
                            break;
                    case 98:
                            seed = 49;
                            break;
                    case 99:
                            seed = 97;
                            break;
                    case 100:
                            seed = 105;
                            break;
                    case 101:
                            seed = 0;
                            break;
                    case 102:
                            seed = 234;
                            break;
                    case 103:
                            seed = 225;
                            break;
                    case 104:
                            seed = 94;
                            break;
                    case 105:
                            seed = 38;
                            break;
                    case 106:
                            seed = 180;
                            break;
                    case 107:
                            seed = 255;
                            break;
                    case 108:
                            seed = 34;
                            break;
                    case 109:
                            seed = 182;
                            break;
                    case 110:
                            seed = 30;
                            break;
                    case 111:
                            seed = 141;
                            break;
                    case 112:
                            seed = 119;
                            break;
                    case 113:
                            seed = 233;
                            break;
                    case 114:
                            seed = 192;
                            break;
                    case 115:
                            seed = 117;
                            break;
                    case 116:
                            seed = 51;
                            break;
                    case 117:
                            seed = 18;
                            break;
                    case 118:
                            seed = 153;
                            break;
                    case 119:
                            seed = 247;
                            break;
                    case 120:
                            seed = 26;
                            break;
                    case 121:
                            seed = 212;
                            break;
                    case 122:
                            seed = 173;
                            break;
                    case 123:
                            seed = 190;
                            break;
                    case 124:
                            seed = 224;
                            break;
                    case 125:
                            seed = 75;
                            break;
                    case 126:
                            seed = 95;
                            break;
                    case 127:
                            seed = 166;
                            break;
                    case 128:
                            seed = 209;
                            break;
                    case 129:
                            seed = 179;
                            break;
                    case 130:
                            seed = 96;
                            break;
                    case 131:
                            seed = 55;
                            break;
                    case 132:
                            seed = 110;
                            break;
                    case 133:
                            seed = 44;
                            break;
                    case 134:
                            seed = 228;
                            break;
                    case 135:
                            seed = 17;
                            break;
                    case 136:
                            seed = 66;
                            break;
                    case 137:
                            seed = 25;
                            break;
                    case 138:
                            seed = 221;
                            break;
                    case 139:
                            seed = 147;
                            break;
                    case 140:
                            seed = 87;
                            break;
                    case 141:
                            seed = 81;
                            break;
                    case 142:
                            seed = 73;
                            break;
                    case 143:
                            seed = 72;
                            break;
                    case 144:
                            seed = 169;
                            break;
                    case 145:
                            seed = 148;
                            break;
                    case 146:
                            seed = 159;
                            break;
                    case 147:
                            seed = 14;
                            break;
                    case 148:
                            seed = 236;
                            break;
                    case 149:
                            seed = 197;
                            break;
                    case 150:
                            seed = 23;
                            break;
                    case 151:
                            seed = 108;
                            break;
                    case 152:
                            seed = 156;
                            break;
                    case 153:
                            seed = 230;
                            break;
                    case 154:
                            seed = 158;
                            break;
                    case 155:
                            seed = 84;
                            break;
                    case 156:
                            seed = 220;
                            break;
                    case 157:
                            seed = 48;
                            break;
                    case 158:
                            seed = 241;
                            break;
                    case 159:
                            seed = 251;
                            break;
                    case 160:
                            seed = 201;
                            break;
                    case 161:
                            seed = 65;
                            break;
                    case 162:
                            seed = 149;
                            break;
                    case 163:
                            seed = 171;
                            break;
                    case 164:
                            seed = 29;
                            break;
                    case 165:
                            seed = 154;
                            break;
                    case 166:
                            seed = 11;
                            break;
                    case 167:
                            seed = 253;
                            break;
                    case 168:
                            seed = 186;
                            break;
                    case 169:
                            seed = 60;
                            break;
                    case 170:
                            seed = 82;
                            break;
                    case 171:
                            seed = 111;
                            break;
                    case 172:
                            seed = 187;
                            break;
                    case 173:
                            seed = 211;
                            break;
                    case 174:
                            seed = 89;
                            break;
                    case 175:
                            seed = 132;
                            break;
                    case 176:
                            seed = 164;
                            break;
                    case 177:
                            seed = 168;
                            break;
                    case 178:
                            seed = 50;
                            break;
                    case 179:
                            seed = 244;
                            break;
                    case 180:
                            seed = 21;
                            break;
                    case 181:
                            seed = 231;
                            break;
                    case 182:
                            seed = 101;
                            break;
                    case 183:
                            seed = 196;
                            break;
                    case 184:
                            seed = 246;
                            break;
                    case 185:
                            seed = 172;
                            break;
                    case 186:
                            seed = 252;
                            break;
                    case 187:
                            seed = 7;
                            break;
                    case 188:
                            seed = 174;
                            break;
                    case 189:
                            seed = 243;
                            break;
                    case 190:
                            seed = 191;
                            break;
                    case 191:
                            seed = 155;
                            break;
                    case 192:
                            seed = 223;
                            break;
                    case 193:
                            seed = 70;
                            break;
                    case 194:
                            seed = 177;
                            break;
                    case 195:
                            seed = 43;
                            break;
                    case 196:
                            seed = 33;
                            break;
                    case 197:
                            seed = 4;
                            break;
                    case 198:
                            seed = 69;
                            break;
                    case 199:
                            seed = 194;
                            break;
                    case 200:
                            seed = 205;
                            break;
                    case 201:
                            seed = 71;
                            break;
                    case 202:
                            seed = 215;
                            break;
                    case 203:
                            seed = 129;
                            break;
                    case 204:
                            seed = 92;
                            break;
                    case 205:
                            seed = 239;
                            break;
                    case 206:
                            seed = 131;
                            break;
                    case 207:
                            seed = 40;
                            break;
                    case 208:
                            seed = 125;
                            break;
                    case 209:
                            seed = 254;
                            break;
                    case 210:
                            seed = 189;
                            break;
                    case 211:
                            seed = 150;
                            break;
                    case 212:
                            seed = 140;
                            break;
                    case 213:
                            seed = 242;
                            break;
                    case 214:
                            seed = 28;
                            break;
                    case 215:
                            seed = 146;
                            break;
                    case 216:
                            seed = 39;
                            break;
                    case 217:
                            seed = 204;
                            break;
                    case 218:
                            seed = 185;
                            break;
                    case 219:
                            seed = 20;
                            break;
                    case 220:
                            seed = 91;
                            break;
                    case 221:
                            seed = 6;
                            break;
                    case 222:
                            seed = 235;
                            break;
                    case 223:
                            seed = 93;
                            break;
                    case 224:
                            seed = 162;
                            break;
                    case 225:
                            seed = 103;
                            break;
                    case 226:
                            seed = 122;
                            break;
                    case 227:
                            seed = 167;
                            break;
                    case 228:
                            seed = 67;
                            break;
                    case 229:
                            seed = 63;
                            break;
                    case 230:
                            seed = 118;
                            break;
                    case 231:
                            seed = 216;
                            break;
                    case 232:
                            seed = 240;
                            break;
                    case 233:
                            seed = 77;
                            break;
                    case 234:
                            seed = 37;
                            break;
                    case 235:
                            seed = 85;
                            break;
                    case 236:
                            seed = 210;
                            break;
                    case 237:
                            seed = 195;
                            break;
                    case 238:
                            seed = 237;
                            break;
                    case 239:
                            seed = 229;
                            break;
                    case 240:
                            seed = 121;
                            break;
                    case 241:
                            seed = 126;
                            break;
                    case 242:
                            seed = 157;
                            break;
                    case 243:
                            seed = 183;
                            break;
                    case 244:
                            seed = 61;
                            break;
                    case 245:
                            seed = 139;
                            break;
                    case 246:
                            seed = 90;
                            break;
                    case 247:
                            seed = 138;
                            break;
                    case 248:
                            seed = 127;
                            break;
                    case 249:
                            seed = 99;
                            break;
                    case 250:
                            seed = 54;
                            break;
                    case 251:
                            seed = 3;
                            break;
                    case 252:
                            seed = 128;
                            break;
                    case 253:
                            seed = 175;
                            break;
                    case 254:
                            seed = 218;
                            break;
                    default:
                            seed = 47;
                            break;
            }

            // hi is the key's low byte minus the seed, wrapped into 0 to 255. For example, key
            // 0x1234 with seed 64 gives 0x34 - 64 = -12, which wraps to 244.
            hi = (key & 255) - seed;
            if (hi < 0)
                    hi += 256;

            // lo is the key's second byte minus the seed, wrapped the same way. With key 0x1234
            // and seed 64, this gives 0x12 - 64 = -46, which wraps to 210. The mask also makes
            // negative keys yield bytes in range.
            lo = ((key & 0xFFFF) >>> 8) - seed;
            if (lo < 0)
                    lo += 256;

            // Even positions use hi and odd positions use lo, the first character included. After
            // each step, the key rotates right by 3 within 8 bits and is XORed with the decoded
            // character. For example, hi 244 rotates to 158, and decoding 'A' (65) gives 158 ^ 65
            // = 223. Each output therefore depends on every earlier output of the same parity.
            for (int i = 0; i < array.length; i++) {
                    if (i % 2 == 0) {
                            array[i] ^= hi;
                            hi = ((hi >>> 3 | hi << 5)
                                            ^ array[i]) & 0xff;
                    } else {
                            array[i] ^= lo;
                            lo = ((lo >>> 3 | lo << 5)
                                            ^ array[i]) & 0xff;
                    }
            }

            // The result is interned and stored, so every later call for this slot returns the
            // same String instance.
            decodedStrings[index] = new String(array).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Holds the first-stage results filled by the static initializer, in chunk order. A null slot
     * makes decodeString return an empty string.
     */
    private static final String[] encodedStrings;
    /**
     * Holds the final texts, filled lazily by decodeString. It is assigned in the static
     * initializer above its declaration, which Java permits because the field has no initializer
     * of its own.
     */
    private static final String[] decodedStrings;

}
