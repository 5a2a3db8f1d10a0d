package com.soldanor.session.impl;

import com.soldanor.common.metadata.AbortException;
import com.soldanor.binding.BindException;
import com.soldanor.i.buffer.TimedEntry;
import com.soldanor.binding.errors.BindError;
import com.soldanor.util.AsciiString;
import com.soldanor.common.Priority;
import com.soldanor.common.SessionFailure;
import com.soldanor.common.StreamClosedException;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.dispatch.events.ErrorClassifier;
import com.soldanor.dispatch.events.ErrorInfo;
import com.soldanor.dispatch.metadata.InvariantException;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.core.metadata.MetadataException;
import com.soldanor.dispatch.metadata.Registry;
import com.soldanor.engine.BindHandle;
import com.soldanor.engine.BinderBase;
import com.soldanor.engine.Exported;
import com.soldanor.engine.Managed;
import com.soldanor.session2.protocol.Response;
import com.soldanor.engine.tasks.ProgressHandler;
import com.soldanor.engine.tasks.ScheduledTask;
import com.soldanor.request.ReconnectSignal;
import com.soldanor.request.Request;
import com.soldanor.request.RequestException;
import com.soldanor.data.DataException;
import com.soldanor.request.format.FormatException;
import com.soldanor.session2.MessageWriter;
import com.soldanor.session.RequestSpec;
import com.soldanor.session.RequestWrapper;
import com.soldanor.session2.SessionBase;
import com.soldanor.session2.SessionContext;
import com.soldanor.session.ext.ExtendedSession;
import com.soldanor.session.limits.LimitException;
import com.soldanor.subscription.ClientRequest;
import com.soldanor.subscription.ConditionCheck;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.ErrorType;
import com.soldanor.subscription.SessionRequest;
import com.soldanor.subscription.errors.BindRejectedException;
import com.soldanor.subscription.errors.RejectException;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.internal.SessionException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.subscription.errors.StateException;
import com.soldanor.subscription.errors.TransportException;

import java.io.IOException;

/**
 * The base class for binding client streams to new or existing sessions.
 */

public class SessionBinder extends BinderBase {

    final ClientConfig config;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Loads the string table used by lookup(int, int).
    static {
        String[] strings = new String[46];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\u000e';
        int position = -1;
        int key = 108;
        boolean lastBlob = false;
        while (blobLength > 0) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 75;
            lastBlob = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[46];
    }

    public SessionBinder( ClientConfig config )
    {
        this.config = config;
    }

    private void updateSessionState(final SessionContext context, String message, ErrorType failure) throws RequestException {
        context.getLogger().info( message );
        final MessageWriter writer = context.engine.createWriter( context.session,
                context.server.getContext(), context.connection );
        boolean switchingSession = failure == ErrorCode.ACCOUNT_RECOVERED ?
            context.connection.getState( writer ).report(
                ErrorCode.ACCOUNT_RECOVERED.getId(), lookup(10762, 6939) ) :
            context.connection.getState( writer ).report( ErrorCode.ACCOUNT_CHANGED.getId(), lookup(10785, 727) );
        if (switchingSession)
        {
            context.engine.reset();
            return;
        }
        if (failure == ErrorCode.ACCOUNT_RECOVERED)
            throw new RequestException( lookup(10764, 6344) );
        throw new RequestException( lookup(10786, -25649) );
    }

    /**
     * Returns the result of the given condition if the spec's user is the expected one,
     * false otherwise.
     */
    private boolean matchesCondition(RequestSpec spec, ConditionCheck condition) {
        if (spec.user.equals(lookup(10794, -10284))) {
            return condition.isMet();
        } else {
            return false;
        }
    }

    @Managed
    Response bindSession(SessionContext context, BaseStream stream, boolean newSession, boolean forceLongPoll, BindHandle handle) throws StreamClosedException,
        MetadataException, SessionFailure, RequestException, ServiceException,
        FormatException, DataException, RejectException, SessionManagementException, DecodeException,
        BindException, IOException, AbortException, TransportException, ReconnectSignal, SessionException, ProtocolException
    {
        if (!ClientConfig.isVerbose( config ) && !context.isShared())
            throw new BindRejectedException( lookup(10799, -1959), ErrorCode.BIND_REFUSED.getId() );

        Request request = context.session.getRequest();
        if (ClientConfig.isStrict( config )) {
            AsciiString parameter = request.getParameter( lookup(10766, 11019) );
            boolean recovering = context.connection.isRecovering();
            RequestSpec spec = request.getSpec();
            assert(spec != null);
            if (parameter != null) {
                if (spec.token != null && parameter.matches( lookup(10782, -29985) ) && !recovering) {
                    assert spec.user != null;
                    assert spec.token != null && parameter != null && !recovering;
                    if (context.connection.supportsRebind()) {
                        RequestWrapper resolved = request.resolve( spec );
                        assert( resolved != null );
                        assert (resolved.token != null) == (resolved.tokenDigest != null);
                        spec = resolved;
                    }
                } else {
                    throw new RequestException( lookup(10758, 23745) );
                }
            } else if (spec.token != null) {
                assert spec.user != null;
                if (!recovering)
                    throw new RequestException( lookup(10757, 16203) );
                assert spec.token != null && parameter == null && recovering;
            } else if (recovering) {
                assert spec.token == null && parameter == null && recovering;
                throw new RequestException( lookup(10754, 27140) );
            } else {
                assert spec.token == null && parameter == null && !recovering;
                assert spec.user == null;
                if (context.connection.supportsRebind()) {
                    RequestWrapper resolved = request.resolve( spec );
                    assert( resolved != null );
                    assert (resolved.token != null) == (resolved.tokenDigest != null);
                    if (resolved.token == null)
                        throw new RequestException( lookup(10757, 16203) );
                    assert resolved.user != null;
                    spec = resolved;
                } else {
                    assert context.connection instanceof ExtendedSession;
                    if (request.hasParameter( lookup(10755, -5602) )) {
                        spec = new RequestWrapper( spec, AsciiString.EMPTY );
                    } else {
                        assert spec.getExtra() == null;
                    }
                }
            }

            ClientRequest clientRequest = new ClientRequest( request, context.server.getContext() );

            if (context.server.getSettings().limits.enforced) {
            	if (!clientRequest.getPolicy().isMet())
            	{
            		if (context.connection.isPolling()) {
            			throw new RejectException( lookup(10793, -14754), ErrorCode.POLLING_REFUSED.getId() );
            		}
            		throw new RequestException( lookup(10777, 6563) );
            	}
            }
            context.connection.setSpec( spec );
            if (spec.token != null) {
                assert spec.user != null;
                if (context.getLogger().isDebugEnabled()) {
                    context.getLogger().debug( lookup(10770, 7553) + spec.user + " " + AsciiString.printable( spec.token ) + lookup(10761, -8383)
                    		+ request.getInfo().describe() );
                }
                if (!matchesCondition( spec, clientRequest.getPolicy() ))
                {
                    if (!context.connection.authenticate(
                            spec.user, spec.token, ClientConfig.isStrict( config ), context.getLogger() )) {
                        // Retry the check with an empty token before reporting the change
                        if (context.connection.authenticate(
                                spec.user, AsciiString.EMPTY, ClientConfig.isStrict( config ), context.getLogger() )) {
                            updateSessionState( context, lookup(10753, 524) + spec.token + lookup(10763, 1606) + spec.user
                                    + lookup(10776, 30758), ErrorCode.ACCOUNT_RECOVERED );
                            return null;
                        }
                        updateSessionState( context, lookup(10798, -23107) + spec.user + lookup(10779, -12475), ErrorCode.ACCOUNT_CHANGED );
                        return null;
                    }
                    context.connection.accept();
                }
            } else {
                assert spec.user == null;
                assert context.connection instanceof ExtendedSession;
                context.connection.accept();
            }
            context.session.getHistory().add( spec );
            ItemIdentity identity = clientRequest.getPolicy().getIdentity();
            TaskContext scheduling = Registry.getInstance().lookup( identity );
            ProgressHandler tracer;
            if (!scheduling.async) {
                tracer = null;
            } else {
                tracer = task -> clientRequest.describe( context.server, lookup(10775, 23088) + scheduling.name );
            }
            handle.addTask( new ScheduledTask<>( scheduling, tracer,
                    Priority.NORMAL, lookup(10768, 13729) ) );
            try {
                return new SessionManager().openSession( SessionManager.getServerContext().ids.generate(), clientRequest, context, stream );
            } catch (InvariantException e) {
                return null;
            }
        }
        else {
            SessionRequest sessionRequest = new SessionRequest( request, context.server.getRequestInfo());

            AsciiString sessionParameter = sessionRequest.getSessionParameter();
            assert( sessionParameter != null );
            String sessionId = SessionBase.resolveId(
                sessionParameter, lookup(10783, -27117) );

            SessionManager manager = new SessionManager();
            StreamController controller;
            try {
                controller = manager.bindSession( sessionRequest, context, stream );
            } catch (BindException failed) {
                if (sessionRequest.getRequestId() != null && failed.isConflict())
                {
                    throw new BindException(
                        BindError.STREAMING_FILTER.code(),
                        lookup(10788, 25361), sessionId );
                }
                throw failed;
            } catch (LimitException limit) {
                context.getLogger().warn( lookup(10774, -13807) + limit.getMessage() );
                throw new RejectException( lookup(10780, -21021), ErrorCode.LIMIT_REACHED.from( limit ) );
            }
            context.session.getHistory().add( context.connection.getSpec() );

            TimedEntry state = manager.getSessionState();
            assert( state != null );

            if (!controller.getStatus().grant.isGranted())
            {
            	context.getLogger().info( lookup(10765, -2816) + sessionId );
            } else if (state != null && !state.isComplete())
            {
                if (sessionRequest.getRequestId() == null)
                {
                    context.getLogger().info( lookup(10792, 1822) + sessionId + lookup(10789, -21413) );
                    manager.waitFor( sessionId, 0 );
                }
                else
                {
                    context.getLogger().info( lookup(10787, -27410) + sessionId );
                }
            } else if (ClientConfig.getConnectTimeout() <= 0)
            {
                context.getLogger().info( lookup(10760, 26470) + sessionId );
            } else
            {
                long waited = manager.waitFor( sessionId, ClientConfig.getConnectTimeout() );
                if (waited > 0L) {
                    context.getLogger().info( lookup(10781, 24443) + waited + lookup(10773, 3368) + sessionId );
                }
            }

            manager.sendUpdate( sessionRequest.getRequestId(), !newSession );
            handle.addListener( new BindingListener( this, newSession, stream ) );
            return controller;
        }
    }

    /**
     * Binds or rebinds the given stream to a session, turning binding failures
     * into stream or state errors.
     */
    @Exported
    public Response connect(SessionContext context, BaseStream stream, boolean newSession, boolean forceLongPoll, BindHandle handle) throws StreamClosedException,
            MetadataException, RequestException, ServiceException, FormatException, DataException, SessionManagementException, DecodeException, IOException,
            ReconnectSignal, SessionException, ProtocolException
    {
        Response response = null;
        try {
            response = bindSession(context, stream, newSession, forceLongPoll, handle);
        } catch (RejectException e) {
            assert !context.engine.isActive();
            ErrorCode code = e.getCode();
            if (code == ErrorCode.SESSION_UNAVAILABLE.getId() && !context.connection.isRetrying())
            {
                throw new StreamClosedException(
                    e.getMessage() + lookup(10784, -25402) + code.description, false, true);
            }
            context.getLogger().info( lookup(10752, -28743) + e.getMessage() );
            MessageWriter writer = context.engine.createWriter( context.session,
                context.server.getContext(), context.connection );
            context.connection.getState( writer ).fail( code, code.description );
            context.engine.reset();

        } catch (BindException e) {
            assert !context.engine.isActive();
            context.getLogger().info( e.getLogMessage() );
            MessageWriter writer = context.engine.createWriter( context.session,
                context.server.getContext(), context.connection );
            if (e.isTainted()) {
                context.connection.getState( writer ).taint( e.getTaint() );
            }
            else
            {
                context.connection.getState( writer ).invalidate( e.isConflict() );
            }
            context.engine.reset();
            throw new ReconnectSignal( false );

        } catch (TransportException e) {
            if (e.getCause() instanceof IOException)
            {
                // The underlying I/O failure is rethrown to the caller
                IOException toThrow = (IOException) e.getCause();
                ErrorInfo errorInfo = ErrorClassifier.classify(
                    toThrow );
                if (errorInfo.isSevere())
                {
                    context.getLogger().warnWithCause( lookup(10778, -2280), e );
                }
                else
                {
                    context.getLogger().info( lookup(10769, 30544) + e.getMessage() );
                }
                throw toThrow;
            }
            throw new StreamClosedException(e.getMessage(), false, true);

        } catch (AbortException e) {
            assert !context.engine.isActive();
            if (forceLongPoll)
            {
                context.getLogger().trace( lookup(10771, -25367) );
                throw new DecodeException( lookup(10795, 23269) );
            }
            throw new StreamClosedException( lookup(10759, 16066), false );

        } catch (SessionFailure e) {
            assert !context.engine.isActive();
            throw new StateException(
                lookup(10767, -18396) + e.getMessage());

        } catch (RuntimeException | Error e) {
            if (context.engine.isActive())
            {
                context.getLogger().error( lookup(10772, -6776), e );
                throw new StreamClosedException( lookup(10756, 28555) + e.toString(), false );
            }
            context.getLogger().error( lookup(10790, 8826), e );
            throw new StreamClosedException( lookup(10791, -2311) + e.toString(), false );
        }
        return response;
    }

    // Returns the string table entry for the given id, decoding it on first use.
    private static String lookup(int id, int key) {
        int index = (id ^ 0x2a03) & 0xffff;
        if (decodedStrings[index] == null) {
            if (encodedStrings[index] == null) {
                return "";
            }
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 240; break;
                case 1: seed = 209; break;
                case 2: seed = 0; break;
                case 3: seed = 195; break;
                case 4: seed = 162; break;
                case 5: seed = 5; break;
                case 6: seed = 103; break;
                case 7: seed = 133; break;
                case 8: seed = 193; break;
                case 9: seed = 47; break;
                case 10: seed = 221; break;
                case 11: seed = 105; break;
                case 12: seed = 152; break;
                case 13: seed = 190; break;
                case 14: seed = 154; break;
                case 15: seed = 21; break;
                case 16: seed = 108; break;
                case 17: seed = 215; break;
                case 18: seed = 173; break;
                case 19: seed = 128; break;
                case 20: seed = 189; break;
                case 21: seed = 146; break;
                case 22: seed = 254; break;
                case 23: seed = 207; break;
                case 24: seed = 157; break;
                case 25: seed = 16; break;
                case 26: seed = 70; break;
                case 27: seed = 120; break;
                case 28: seed = 161; break;
                case 29: seed = 212; break;
                case 30: seed = 255; break;
                case 31: seed = 204; break;
                case 32: seed = 74; break;
                case 33: seed = 106; break;
                case 34: seed = 32; break;
                case 35: seed = 51; break;
                case 36: seed = 168; break;
                case 37: seed = 198; break;
                case 38: seed = 236; break;
                case 39: seed = 160; break;
                case 40: seed = 180; break;
                case 41: seed = 170; break;
                case 42: seed = 177; break;
                case 43: seed = 40; break;
                case 44: seed = 144; break;
                case 45: seed = 91; break;
                case 46: seed = 208; break;
                case 47: seed = 45; break;
                case 48: seed = 167; break;
                case 49: seed = 8; break;
                case 50: seed = 213; break;
                case 51: seed = 56; break;
                case 52: seed = 13; break;
                case 53: seed = 129; break;
                case 54: seed = 64; break;
                case 55: seed = 4; break;
                case 56: seed = 57; break;
                case 57: seed = 214; break;
                case 58: seed = 25; break;
                case 59: seed = 17; break;
                case 60: seed = 85; break;
                case 61: seed = 147; break;
                case 62: seed = 217; break;
                case 63: seed = 199; break;
                case 64: seed = 82; break;
                case 65: seed = 159; break;
                case 66: seed = 183; break;
                case 67: seed = 233; break;
                case 68: seed = 172; break;
                case 69: seed = 121; break;
                case 70: seed = 156; break;
                case 71: seed = 100; break;
                case 72: seed = 23; break;
                case 73: seed = 158; break;
                case 74: seed = 109; break;
                case 75: seed = 65; break;
                case 76: seed = 210; break;
                case 77: seed = 125; break;
                case 78: seed = 136; break;
                case 79: seed = 31; break;
                case 80: seed = 73; break;
                case 81: seed = 181; break;
                case 82: seed = 188; break;
                case 83: seed = 243; break;
                case 84: seed = 26; break;
                case 85: seed = 98; break;
                case 86: seed = 96; break;
                case 87: seed = 87; break;
                case 88: seed = 241; break;
                case 89: seed = 68; break;
                case 90: seed = 112; break;
                case 91: seed = 39; break;
                case 92: seed = 99; break;
                case 93: seed = 169; break;
                case 94: seed = 14; break;
                case 95: seed = 9; break;
                case 96: seed = 29; break;
                case 97: seed = 164; break;
                case 98: seed = 196; break;
                case 99: seed = 237; break;
                case 100: seed = 145; break;
                case 101: seed = 139; break;
                case 102: seed = 130; break;
                case 103: seed = 191; break;
                case 104: seed = 44; break;
                case 105: seed = 247; break;
                case 106: seed = 238; break;
                case 107: seed = 60; break;
                case 108: seed = 153; break;
                case 109: seed = 12; break;
                case 110: seed = 228; break;
                case 111: seed = 200; break;
                case 112: seed = 211; break;
                case 113: seed = 123; break;
                case 114: seed = 176; break;
                case 115: seed = 140; break;
                case 116: seed = 124; break;
                case 117: seed = 30; break;
                case 118: seed = 61; break;
                case 119: seed = 231; break;
                case 120: seed = 27; break;
                case 121: seed = 62; break;
                case 122: seed = 126; break;
                case 123: seed = 67; break;
                case 124: seed = 122; break;
                case 125: seed = 15; break;
                case 126: seed = 110; break;
                case 127: seed = 216; break;
                case 128: seed = 232; break;
                case 129: seed = 171; break;
                case 130: seed = 184; break;
                case 131: seed = 244; break;
                case 132: seed = 48; break;
                case 133: seed = 242; break;
                case 134: seed = 138; break;
                case 135: seed = 179; break;
                case 136: seed = 20; break;
                case 137: seed = 175; break;
                case 138: seed = 79; break;
                case 139: seed = 38; break;
                case 140: seed = 187; break;
                case 141: seed = 186; break;
                case 142: seed = 245; break;
                case 143: seed = 205; break;
                case 144: seed = 251; break;
                case 145: seed = 59; break;
                case 146: seed = 202; break;
                case 147: seed = 77; break;
                case 148: seed = 223; break;
                case 149: seed = 148; break;
                case 150: seed = 239; break;
                case 151: seed = 52; break;
                case 152: seed = 54; break;
                case 153: seed = 80; break;
                case 154: seed = 69; break;
                case 155: seed = 192; break;
                case 156: seed = 93; break;
                case 157: seed = 163; break;
                case 158: seed = 155; break;
                case 159: seed = 137; break;
                case 160: seed = 132; break;
                case 161: seed = 49; break;
                case 162: seed = 201; break;
                case 163: seed = 182; break;
                case 164: seed = 95; break;
                case 165: seed = 86; break;
                case 166: seed = 11; break;
                case 167: seed = 19; break;
                case 168: seed = 10; break;
                case 169: seed = 24; break;
                case 170: seed = 252; break;
                case 171: seed = 94; break;
                case 172: seed = 33; break;
                case 173: seed = 253; break;
                case 174: seed = 230; break;
                case 175: seed = 36; break;
                case 176: seed = 22; break;
                case 177: seed = 55; break;
                case 178: seed = 72; break;
                case 179: seed = 89; break;
                case 180: seed = 90; break;
                case 181: seed = 197; break;
                case 182: seed = 178; break;
                case 183: seed = 34; break;
                case 184: seed = 225; break;
                case 185: seed = 76; break;
                case 186: seed = 53; break;
                case 187: seed = 3; break;
                case 188: seed = 224; break;
                case 189: seed = 222; break;
                case 190: seed = 149; break;
                case 191: seed = 249; break;
                case 192: seed = 131; break;
                case 193: seed = 141; break;
                case 194: seed = 185; break;
                case 195: seed = 7; break;
                case 196: seed = 246; break;
                case 197: seed = 218; break;
                case 198: seed = 113; break;
                case 199: seed = 78; break;
                case 200: seed = 194; break;
                case 201: seed = 75; break;
                case 202: seed = 92; break;
                case 203: seed = 1; break;
                case 204: seed = 226; break;
                case 205: seed = 227; break;
                case 206: seed = 63; break;
                case 207: seed = 229; break;
                case 208: seed = 248; break;
                case 209: seed = 165; break;
                case 210: seed = 151; break;
                case 211: seed = 2; break;
                case 212: seed = 43; break;
                case 213: seed = 102; break;
                case 214: seed = 107; break;
                case 215: seed = 220; break;
                case 216: seed = 250; break;
                case 217: seed = 18; break;
                case 218: seed = 174; break;
                case 219: seed = 101; break;
                case 220: seed = 143; break;
                case 221: seed = 83; break;
                case 222: seed = 234; break;
                case 223: seed = 50; break;
                case 224: seed = 203; break;
                case 225: seed = 114; break;
                case 226: seed = 58; break;
                case 227: seed = 134; break;
                case 228: seed = 111; break;
                case 229: seed = 166; break;
                case 230: seed = 119; break;
                case 231: seed = 42; break;
                case 232: seed = 46; break;
                case 233: seed = 81; break;
                case 234: seed = 66; break;
                case 235: seed = 219; break;
                case 236: seed = 88; break;
                case 237: seed = 235; break;
                case 238: seed = 115; break;
                case 239: seed = 97; break;
                case 240: seed = 71; break;
                case 241: seed = 118; break;
                case 242: seed = 84; break;
                case 243: seed = 116; break;
                case 244: seed = 206; break;
                case 245: seed = 127; break;
                case 246: seed = 142; break;
                case 247: seed = 37; break;
                case 248: seed = 28; break;
                case 249: seed = 41; break;
                case 250: seed = 117; break;
                case 251: seed = 135; break;
                case 252: seed = 6; break;
                case 253: seed = 104; break;
                case 254: seed = 150; break;
                default: seed = 35; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
