package com.soldanor.session.impl;

import com.soldanor.control.ClientCreditsException;
import com.soldanor.control.ControlException;
import com.soldanor.control.RequestType;
import com.soldanor.control.client.ClientInfo;
import com.soldanor.control.events.ClientProfile;
import com.soldanor.control.session.BindParameters;
import com.soldanor.control.session.ConnectionController;
import com.soldanor.control.session.EventMask;
import com.soldanor.control.session.ShutdownHooks;
import com.soldanor.core.metadata.MetadataAdapterException;
import com.soldanor.core.metadata.MetadataCallException;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.i.buffer.TimedEntry;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch.errors.CapacityException;
import com.soldanor.dispatch.errors.DispatchException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.dispatch.events.ControlRequest;
import com.soldanor.dispatch.events.Session;
import com.soldanor.engine.IdleTimes;
import com.soldanor.request.RequestException;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.ConflictingSessionException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.internal.events.DefaultClientContext;
import com.soldanor.metadata.AdapterGroup;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.session2.LiveSession;
import com.soldanor.session2.Protocol;
import com.soldanor.session2.SessionBase;
import com.soldanor.session2.SessionContext;
import com.soldanor.session.support.AcceptFlags;
import com.soldanor.session.support.OpenException;
import com.soldanor.transport.BindRequest;
import com.soldanor.transport.Client;
import com.soldanor.transport.ErrorCause;
import com.soldanor.transport.SessionRequest;
import com.soldanor.binding.BindException;
import com.soldanor.internal.SessionException;
import com.soldanor.subscription.errors.TransportException;
import com.soldanor.util.AsciiString;
import com.soldanor.util.InvalidLockException;
import com.soldanor.util.Lock;
import com.soldanor.util.Locks;
import com.soldanor.util.RequestFailedException;
import com.soldanor.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionManager
{
	private StreamController currentSession;
	private TimedEntry sessionState;

	private final static Logger logger;
	private final static ServerContext serverContext;

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static
	{
		// Builds the encoded string table from its packed blocks
		String[] strings = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0002';
		int position = -1;
		int seed = 94;
		boolean lastBlock = false;
		while (encodedLength > 0)
		{
			position++;
			String segment = encoded.substring(position, position + partLength);
			char[] chars = segment.toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 99; break;
					case 1: mask = 108; break;
					case 2: mask = 15; break;
					case 3: mask = 49; break;
					case 4: mask = 27; break;
					case 5: mask = 61; break;
					default: mask = 15; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);

			strings[count++] = new String(chars).intern();

			position += partLength;
			if (position < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;

			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			partLength = '\u000f';
			position = -1;
			seed = 28;
		}

		encodedStrings = strings;
		decodedStrings = new String[31];
		logger = Logger.getLogger(decodeString(-19790, 5015));
		serverContext = ServiceBase.getInstance(ServerContext.class);
		ShutdownHooks.register(new SessionManagerHook());
	}

	public TimedEntry getSessionState()
	{
		return sessionState;
	}
	
	/**
	 * Opens a new session and creates the stream controller used as its
	 * current transport.
	 */
	public StreamController openSession(String id, SessionRequest request, SessionContext context, BaseStream transport)
		throws ControlException, OpenException, DecodeException
	{
		// 
		// Create connection controller
		//
		ConnectionController connController;
		try
		{
			connController = serverContext.sessions.open(id, context.session, context.getLog());
			assert connController != null;

			connController.start();
			context.user.setClientProfile(connController.getClientProfile());
			context.user.setRequest(request);
		}
		catch (OpenException e)
		{
			// Put the session in error
			EventMask outMask = new EventMask(ErrorCause.GENERIC);
			serverContext.sessions.fail(id, outMask);

			throw e;
		}
		catch (ControlException e)
		{
			ClientProfile profile = e.getClientProfile();
			if (profile != null)
				context.user.setClientProfile(profile);

			throw e;
		}

		// 
		// Associate controller with the user
		// 
		context.tracker.attach(transport, context.connection, true, context.user);
		
		TimedEntry state = connController.getSessionState();
		if (state != null)
			sessionState = state;
		
		// Get session id
		AsciiString sessionId = context.connection.getRequestInfo().getSessionKey();

		// Init feedbacks
		if (connController.getClientProfile().hasFeedbacks())
			request.getFeedbacks().reset();
		
		// 
		// Create the stream controller
		// 
		long currTimeMs = context.tracker.currentTimeMillis();
		long idleTimeMs = IdleTimes.compute(context.connection, context.session.getEndpoint(), context.tracker);  
		this.currentSession = new StreamController(connController, context.user, context.session.getIdentity(), request, false, transport, TimeUtils.fromMillis(currTimeMs), idleTimeMs, sessionId);

		// The session requests (session2) find the session in their table, with its adapter group's tables; it is held until closed
		AdapterGroup group = serverContext.adapters.get(context.session.getIdentity().name);
		try
		{
			Protocol.sessionTable.acquire(Protocol.sessionTable.addSession(new LiveSession(this.currentSession.getSessionId(), new DefaultClientContext(new com.soldanor.init.ClientConfig(null),
					transport, false, name -> group != null && group.containsKey(name) ? group.getTable(name) : null),
					new Handle(context.connection.getSpec().user, context.session.getIdentity(), group)), context.session, null, null), context.session, null);
		}
		catch (CreditsException | NotificationException | MetadataAdapterException | MetadataCallException | SessionException e)
		{
			throw new ControlException(e.getMessage(), null, null);
		}

		return this.currentSession;
	}
	
	/** A session as its tables see it: its user, adapter group and metadata provider; no raw mode. */
	private static class Handle implements ClientSession
	{
		private final String user;
		private final ItemIdentity identity;
		private final AdapterGroup group;

		Handle(String user, ItemIdentity identity, AdapterGroup group)
		{
			this.user = user;
			this.identity = identity;
			this.group = group;
		}

		public String getUser()
		{
			return user;
		}

		public ItemIdentity getItemIdentity()
		{
			return identity;
		}

		public MetadataProvider getMetadataProvider()
		{
			return group != null ? group.getMetadataProvider() : null;
		}

		public boolean isRawModeAllowed()
		{
			return false;
		}
	}

	/**
	 * Waits until the state entry of the session is complete, at most the given
	 * milliseconds (0: no limit); returns the milliseconds waited.
	 */
	public long waitFor(String sessionId, long maxMs)
	{
		long start = System.currentTimeMillis();
		long waited = 0L;
		while (sessionState != null && !sessionState.isComplete() && (maxMs <= 0 || waited < maxMs))
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
			waited = System.currentTimeMillis() - start;
		}
		return waited;
	}

	public void sendUpdate(Long last, boolean first) throws ControlException, SessionException
	{
		String sessionId = this.currentSession.getSessionId(); // Save the id before resubscribing

		try
		{
			this.currentSession.resubscribe(last, first);
		}
		catch (SessionException e)
		{
			if (this.currentSession.isActive())
			{
				// If the connection is still up notify the client
				serverContext.sessions.notifyClient(sessionId, new EventMask(e.getErrorCause()));
			}
			else
			{
				// The stream is not active: put the session in error
				serverContext.sessions.fail(sessionId, new EventMask(e.getErrorCause()));
			}
			
			throw e;
		}
		catch (ControlException e)
		{
			// Put the session in error 
			serverContext.sessions.fail(sessionId, e.getEventMask());
			
			throw e;
		}
	}

	/**
	 * Binds a transport to a session and creates the stream controller
	 * used as its current transport.
	 */
	public StreamController bindSession(BindRequest transport, SessionContext context, BaseStream stream)
		throws SessionException, TransportException, RequestFailedException, BindException, ProtocolException, DispatchException, CapacityException, DecodeException
	{
		boolean unbound = !stream.isBound();

		// Parse bind control parameters 
		Client client = transport.getClient();
		ClientInfo clientInfo = client.getInfo();
		BindParameters bindControlParams = new BindParameters(transport, clientInfo, unbound, context.getLog());
		
		// Set usual session body parameters
		HashMap additionalSessionBodyParams = new HashMap<>();
		AsciiString longId = context.connection.getRequestInfo().getSessionKey();
		AsciiString key = context.session.getEndpoint().getKey();
		additionalSessionBodyParams.put(decodeString(-19798, 23994), context.session.getEndpoint().getHost());
		additionalSessionBodyParams.put(decodeString(-19779, -11450), Integer.toString(context.session.getEndpoint().getPort()));
		additionalSessionBodyParams.put(decodeString(-19807, 15294), AsciiString.stringOf(longId));
		additionalSessionBodyParams.put(decodeString(-19796, 7864), AsciiString.stringOf(key));
		additionalSessionBodyParams.put(decodeString(-19778, -7597), context.session.getIdentity().name);
		additionalSessionBodyParams.put(decodeString(-19780, 6743), context.user.getAccount().referer);
		additionalSessionBodyParams.put(decodeString(-19804, -15090), AsciiString.stringOf(context.user.getAccount().getToken()));
		
		AcceptFlags acceptFlags = context.user.createAcceptFlags(transport);
		
		// Create the connection controller
		ConnectionController connController = new ConnectionController(clientInfo, bindControlParams, acceptFlags);
	
		transport.setState(null, decodeString(-19782, 2444));

		boolean bound = false;
		try
		{
			// 
			// Associate controller with the user
			//
			context.tracker.attach(stream, context.connection, false, context.user);

			this.bindToServer(connController, transport, context.session,
					additionalSessionBodyParams, context.getLog());

			bound = true;
		}
		catch (CreditsException e)
		{
			// Propagate bad credits exception
			int errCode = e.getClientErrorCode();
			String errMessage = e.getClientErrorMsg();
			throw new ClientCreditsException(client.getId(), e.getMessage(), errCode, errMessage);
		}
		catch (NotificationException e)
		{
			context.getLog().error(decodeString(-19805, 30196) + clientInfo.getAddress() + decodeString(-19791, -13502) + e.getMessage());

			throw new RequestFailedException(decodeString(-19777, 15874) + e.toString(), false);
		}
		finally
		{
			if (!bound)
			{
				assert connController.getSessionId() == null;

				connController.dispose();
			}
			else
			{
				assert connController.getSessionId() != null;
			}
		}

		boolean completed = false;
		try
		{
			transport.setState(context.session, decodeString(-19806, -8717));
			AsciiString userId = context.user.getAccount().getUserId();
			if (userId != null)
			{
				String userLogDetails = decodeString(-19787, -18493) + AsciiString.printable(userId) + "";

				context.getLog().info(decodeString(-19785, 11415) + connController.getSessionId() + userLogDetails);
			}
			else
			{
				context.getLog().info(decodeString(-19803, 3724) + connController.getSessionId());
			}
			
			//
			// Create the stream controller
			//
			long currTimeMs = context.tracker.currentTimeMillis();
			long idleTimeMs = IdleTimes.compute(context.connection, context.session.getEndpoint(), context.tracker); 
			this.currentSession = new StreamController(connController, context.user, context.session.getIdentity(), transport, true, stream, TimeUtils.fromMillis(currTimeMs), idleTimeMs, longId);
			
			//
			// Bind rest of session: send queued control requests
			//
			try 
			{
				this.currentSession.resubscribe(null, false);
			}
			catch (ControlException e)
			{
				context.getLog().error(decodeString(-19799, -7469) + e.getReason());
				
				throw new RequestFailedException(decodeString(-19786, -153) + e.getReason(), false);
			}
			
			// Set feedbacks in the output buffer
			connController.getOutputBuffer().append(decodeString(-19808, -24775));
		
			if (clientInfo.getClientType() != null)
			{
				context.getLog().info(decodeString(-19792, -6813) + connController.getSessionId() + decodeString(-19800, -6556) + clientInfo.getClientType());
			}
			
			// Determine the chosen idle timeout for this bind
			int idleSeconds = connController.getTimeouts().getIdleSeconds(clientInfo.getClientType(), connController.getSessionId());
			long clientValueMs;
			if (idleSeconds <= 0)
			{
				// No timeout requested
				clientValueMs = Long.MAX_VALUE;
			}
			else
			{
				clientValueMs = idleSeconds * 1000L;
			}

			transport.setState(null, decodeString(-19793, 24379));
			
			// Adjust timeout
			if (serverContext.maxBindTimeout > 0)
				clientValueMs = Math.min(serverContext.maxBindTimeout, clientValueMs);

			assert clientValueMs > 0L;

			// Schedule the max delay
			if (clientValueMs != Long.MAX_VALUE)
			{
				String sessionId = connController.getSessionId();
				serverContext.timer.schedule(new BindTimeoutTask(this, sessionId), clientValueMs);
			}

			completed = true;
		}
		finally
		{
			// If the bind did not complete, close the session; the outcome is not checked
			if (!completed)
			{
				serverContext.sessions.close(connController.getSessionId(), new EventMask(ErrorCause.BIND), false, false);
			}
		}
		
		return this.currentSession;
	}	
	
	/**
	 * Binds the connection controller to the server session, closing a
	 * conflicting session and retrying when needed.
	 */
	private void bindToServer (ConnectionController connController, BindRequest transport, Session session,
			Map<String, String> additionalSessionBodyParams, Logger log) 
		throws CreditsException, NotificationException, SessionException, BindException, ProtocolException, DispatchException, CapacityException 
	{
		// Check the case of bind for an existing session
		boolean isSessionFound = false;

		AsciiString lock = transport.getLock();
		if (lock != null)
		{
			Lock contextLock = Locks.acquire(Locks.DEFAULT.level(), decodeString(-19788, 9232));
			try {
				String longSessionId = SessionBase.decodeSessionId(lock, decodeString(-19789, -13634));
				
				isSessionFound = serverContext.sessions.close(longSessionId, new EventMask(ErrorCause.GENERIC), true, false);
			} catch (InvalidLockException e) {
				throw new BindException(
						decodeString(-19781, 8849)
								+ e.getMessage());
			} finally {
				contextLock.release();
			}
		}

		// Check if we are oversize for creating sessions
		if (!isSessionFound) SessionManager.checkSessionLimit();
		
		Map clientId = transport.getClient().getProperties();

		try
		{
			// Dispatch the control request to the streaming
			HashMap bodyParams = new HashMap<>(additionalSessionBodyParams);
			bodyParams.put(decodeString(-19795, -29787), clientId);
			
			serverContext.sessions.bind(connController, session, bodyParams, log);
		}
		catch (ConflictingSessionException cse)
		{
			// Close the conflicting session
			Lock contextLock = Locks.acquire(Locks.DEFAULT.level(), decodeString(-19801, 19144));
			try {
				serverContext.sessions.terminate(cse.getConflictingSessionID(), new EventMask(ErrorCause.GENERIC), false);
			} finally {
				contextLock.release();
			}
			
			// Retry 
			HashMap bodyParams = new HashMap<>(additionalSessionBodyParams);
			bodyParams.put(decodeString(-19784, -31739), clientId);
			
			// Dispatch the control request to the streaming
			serverContext.sessions.bind(connController, session, bodyParams, log);
		} 		
	}
	
	public static void checkSessionLimit()
			throws SessionException
		{
			int maxSessions = serverContext.limits.getMaxSessions();
			if (maxSessions > 0)
			{
				int currentSessions = serverContext.sessions.size();
				if (currentSessions >= maxSessions)
				{
					SessionManager.logger.warn(decodeString(-19797, 24818) + maxSessions + decodeString(-19783, -490));
					throw new SessionException(maxSessions + decodeString(-19802, -18581), ErrorCause.LIMIT.code());
				}
			}
		}

	
	public static void applyRequest (StreamController session, boolean controlRequest, ControlRequest controlVector, boolean subscribe, boolean verbatim)
		throws RequestException
	{
		String sessionId = session.getSessionId(); // Save the id before applying the request

		boolean controlledLock = session.isReady();
		boolean controlledTransport = session.getConnectionInfo().status.isTransportControlled();

		if (controlRequest)
		{
			assert controlVector == null;

			long seq = session.getConnectionInfo().status.getSequence();

			// Choose the event notification set, based on the request type and the lock status
			RequestType event = session.getSink();
			if (event == RequestType.POLL && controlledLock)
			{
				event = RequestType.CREATE;
			}
			if (event == RequestType.LENGTH && controlledTransport)
			{
				event = RequestType.POLL;
			}
			
			EventMask outMask;
			if (event != null)
			{
				outMask = new EventMask(event == RequestType.POLL ? ErrorCause.POLL : ErrorCause.STREAM);
			}
			else
			{
				outMask = new EventMask(ErrorCause.GENERIC);
			}
			
			serverContext.sessions.update(sessionId, seq, outMask);
		}
		else
		{
			// Prefer the state kept by the session over the given request
			ControlRequest state = controlVector;
			if (session.getState() != null)
			{
				state = session.getState();
			}
			
			EventMask outMask;
			if (state != null)
			{
				ErrorCause events;
				if (state.isStream())
				{
					events = ErrorCause.STREAM.withDetails(
							state.code, state.message);
				}
				else
				if (state.isPoll())
				{
					events = ErrorCause.POLL.withDetails(
							state.code, state.message);
				}
				else
				if (state.isBind())
				{
					events = ErrorCause.BIND.withDetails(
							state.code, state.message);
				}
				else
				{
					events = ErrorCause.GENERIC.withDetails(
							state.code, state.message);
				}

				outMask = new EventMask(events);
			}
			else
			{
				assert !subscribe;
				
				outMask = new EventMask(ErrorCause.GENERIC);
			}
			
			// Notify the client only for generic causes and, on a ready session,
			// only for subscriptions on a transport that is not controlled
			boolean applied = outMask.detail.cause == ErrorCause.GENERIC;
			if (controlledLock)
			{
				if (!subscribe)
				{
					applied = false;
				}
				else if (controlledTransport)
				{
					applied = false;
				}
			}
			
			if (applied && session.isActive())
			{
				serverContext.sessions.notifyClient(sessionId, outMask);
			}
			else
			{
				serverContext.sessions.fail(sessionId, outMask);
			}
		}
		
		session.close(verbatim);
	}

	public long getCurrentValue (String sessionId, int eventType)
	{
		return serverContext.sessions.getValue(sessionId, eventType);
	}

	static ServerContext getServerContext ()
	{
		return serverContext;
	}

	private static String decodeString (int s0, int s1)
	{
		int index = (s0 ^ 0xffffb2b1) & 0xffff;
		if (decodedStrings[index] == null)
		{
			if (encodedStrings[index] == null)
				return "";
			char[] chars = encodedStrings[index].toCharArray();
			int offset;
			switch (chars[0] & 0xff)
			{
				case 0: offset = 187; break;
				case 1: offset = 222; break;
				case 2: offset = 224; break;
				case 3: offset = 130; break;
				case 4: offset = 86; break;
				case 5: offset = 180; break;
				case 6: offset = 111; break;
				case 7: offset = 193; break;
				case 8: offset = 216; break;
				case 9: offset = 89; break;
				case 10: offset = 116; break;
				case 11: offset = 245; break;
				case 12: offset = 17; break;
				case 13: offset = 232; break;
				case 14: offset = 139; break;
				case 15: offset = 209; break;
				case 16: offset = 35; break;
				case 17: offset = 240; break;
				case 18: offset = 98; break;
				case 19: offset = 77; break;
				case 20: offset = 57; break;
				case 21: offset = 244; break;
				case 22: offset = 63; break;
				case 23: offset = 127; break;
				case 24: offset = 81; break;
				case 25: offset = 25; break;
				case 26: offset = 190; break;
				case 27: offset = 173; break;
				case 28: offset = 47; break;
				case 29: offset = 62; break;
				case 30: offset = 50; break;
				case 31: offset = 191; break;
				case 32: offset = 196; break;
				case 33: offset = 5; break;
				case 34: offset = 69; break;
				case 35: offset = 23; break;
				case 36: offset = 237; break;
				case 37: offset = 228; break;
				case 38: offset = 55; break;
				case 39: offset = 143; break;
				case 40: offset = 117; break;
				case 41: offset = 16; break;
				case 42: offset = 183; break;
				case 43: offset = 229; break;
				case 44: offset = 99; break;
				case 45: offset = 162; break;
				case 46: offset = 155; break;
				case 47: offset = 15; break;
				case 48: offset = 18; break;
				case 49: offset = 0; break;
				case 50: offset = 43; break;
				case 51: offset = 74; break;
				case 52: offset = 8; break;
				case 53: offset = 128; break;
				case 54: offset = 126; break;
				case 55: offset = 107; break;
				case 56: offset = 136; break;
				case 57: offset = 249; break;
				case 58: offset = 6; break;
				case 59: offset = 217; break;
				case 60: offset = 178; break;
				case 61: offset = 144; break;
				case 62: offset = 11; break;
				case 63: offset = 112; break;
				case 64: offset = 118; break;
				case 65: offset = 202; break;
				case 66: offset = 132; break;
				case 67: offset = 52; break;
				case 68: offset = 148; break;
				case 69: offset = 227; break;
				case 70: offset = 48; break;
				case 71: offset = 250; break;
				case 72: offset = 26; break;
				case 73: offset = 129; break;
				case 74: offset = 242; break;
				case 75: offset = 131; break;
				case 76: offset = 46; break;
				case 77: offset = 67; break;
				case 78: offset = 66; break;
				case 79: offset = 90; break;
				case 80: offset = 185; break;
				case 81: offset = 243; break;
				case 82: offset = 199; break;
				case 83: offset = 91; break;
				case 84: offset = 135; break;
				case 85: offset = 218; break;
				case 86: offset = 247; break;
				case 87: offset = 14; break;
				case 88: offset = 235; break;
				case 89: offset = 153; break;
				case 90: offset = 204; break;
				case 91: offset = 4; break;
				case 92: offset = 79; break;
				case 93: offset = 189; break;
				case 94: offset = 252; break;
				case 95: offset = 239; break;
				case 96: offset = 120; break;
				case 97: offset = 27; break;
				case 98: offset = 225; break;
				case 99: offset = 108; break;
				case 100: offset = 134; break;
				case 101: offset = 58; break;
				case 102: offset = 110; break;
				case 103: offset = 254; break;
				case 104: offset = 214; break;
				case 105: offset = 157; break;
				case 106: offset = 72; break;
				case 107: offset = 238; break;
				case 108: offset = 119; break;
				case 109: offset = 75; break;
				case 110: offset = 177; break;
				case 111: offset = 208; break;
				case 112: offset = 44; break;
				case 113: offset = 156; break;
				case 114: offset = 60; break;
				case 115: offset = 56; break;
				case 116: offset = 146; break;
				case 117: offset = 53; break;
				case 118: offset = 201; break;
				case 119: offset = 34; break;
				case 120: offset = 115; break;
				case 121: offset = 94; break;
				case 122: offset = 7; break;
				case 123: offset = 92; break;
				case 124: offset = 76; break;
				case 125: offset = 87; break;
				case 126: offset = 142; break;
				case 127: offset = 70; break;
				case 128: offset = 1; break;
				case 129: offset = 140; break;
				case 130: offset = 93; break;
				case 131: offset = 233; break;
				case 132: offset = 174; break;
				case 133: offset = 41; break;
				case 134: offset = 230; break;
				case 135: offset = 226; break;
				case 136: offset = 138; break;
				case 137: offset = 163; break;
				case 138: offset = 223; break;
				case 139: offset = 165; break;
				case 140: offset = 104; break;
				case 141: offset = 12; break;
				case 142: offset = 205; break;
				case 143: offset = 83; break;
				case 144: offset = 176; break;
				case 145: offset = 85; break;
				case 146: offset = 42; break;
				case 147: offset = 192; break;
				case 148: offset = 203; break;
				case 149: offset = 19; break;
				case 150: offset = 182; break;
				case 151: offset = 200; break;
				case 152: offset = 231; break;
				case 153: offset = 137; break;
				case 154: offset = 206; break;
				case 155: offset = 123; break;
				case 156: offset = 221; break;
				case 157: offset = 38; break;
				case 158: offset = 40; break;
				case 159: offset = 219; break;
				case 160: offset = 197; break;
				case 161: offset = 145; break;
				case 162: offset = 78; break;
				case 163: offset = 109; break;
				case 164: offset = 80; break;
				case 165: offset = 212; break;
				case 166: offset = 125; break;
				case 167: offset = 10; break;
				case 168: offset = 166; break;
				case 169: offset = 198; break;
				case 170: offset = 114; break;
				case 171: offset = 101; break;
				case 172: offset = 172; break;
				case 173: offset = 105; break;
				case 174: offset = 13; break;
				case 175: offset = 234; break;
				case 176: offset = 184; break;
				case 177: offset = 54; break;
				case 178: offset = 141; break;
				case 179: offset = 65; break;
				case 180: offset = 28; break;
				case 181: offset = 2; break;
				case 182: offset = 253; break;
				case 183: offset = 215; break;
				case 184: offset = 22; break;
				case 185: offset = 251; break;
				case 186: offset = 175; break;
				case 187: offset = 24; break;
				case 188: offset = 20; break;
				case 189: offset = 102; break;
				case 190: offset = 45; break;
				case 191: offset = 39; break;
				case 192: offset = 31; break;
				case 193: offset = 96; break;
				case 194: offset = 82; break;
				case 195: offset = 169; break;
				case 196: offset = 161; break;
				case 197: offset = 151; break;
				case 198: offset = 167; break;
				case 199: offset = 33; break;
				case 200: offset = 95; break;
				case 201: offset = 3; break;
				case 202: offset = 220; break;
				case 203: offset = 255; break;
				case 204: offset = 147; break;
				case 205: offset = 210; break;
				case 206: offset = 181; break;
				case 207: offset = 170; break;
				case 208: offset = 21; break;
				case 209: offset = 49; break;
				case 210: offset = 160; break;
				case 211: offset = 121; break;
				case 212: offset = 71; break;
				case 213: offset = 159; break;
				case 214: offset = 168; break;
				case 215: offset = 97; break;
				case 216: offset = 171; break;
				case 217: offset = 68; break;
				case 218: offset = 211; break;
				case 219: offset = 241; break;
				case 220: offset = 64; break;
				case 221: offset = 158; break;
				case 222: offset = 103; break;
				case 223: offset = 88; break;
				case 224: offset = 106; break;
				case 225: offset = 154; break;
				case 226: offset = 149; break;
				case 227: offset = 124; break;
				case 228: offset = 84; break;
				case 229: offset = 30; break;
				case 230: offset = 207; break;
				case 231: offset = 73; break;
				case 232: offset = 29; break;
				case 233: offset = 51; break;
				case 234: offset = 133; break;
				case 235: offset = 100; break;
				case 236: offset = 152; break;
				case 237: offset = 36; break;
				case 238: offset = 246; break;
				case 239: offset = 213; break;
				case 240: offset = 164; break;
				case 241: offset = 150; break;
				case 242: offset = 236; break;
				case 243: offset = 188; break;
				case 244: offset = 122; break;
				case 245: offset = 248; break;
				case 246: offset = 186; break;
				case 247: offset = 59; break;
				case 248: offset = 194; break;
				case 249: offset = 9; break;
				case 250: offset = 32; break;
				case 251: offset = 61; break;
				case 252: offset = 113; break;
				case 253: offset = 179; break;
				case 254: offset = 195; break;
				default: offset = 37; break;
			}
			
			int lseed = (s1 & 0xff) - offset;
			if (lseed < 0) lseed += 256;

			int eseed = ((s1 & 0xffff) >>> 8) - offset;
			if (eseed < 0) eseed += 256;
			
			for (int i = 0; i < chars.length; i++)
			{
				switch (i % 2)
				{
					case 0: 
					{ 
						chars[i] = (char)(chars[i] ^ lseed);
						lseed = ((lseed >>> 3 | lseed << 5) ^ chars[i]) & 0xff;

						break; 
					}
				
					default:
					{
						chars[i] = (char)(chars[i] ^ eseed);
						eseed = ((eseed >>> 3 | eseed << 5) ^ chars[i]) & 0xff;

						break;
					}
				}
			}
			
			decodedStrings[index] = new String(chars).intern();
		}
		
		return decodedStrings[index];
	}

}
