package com.soldanor.dispatch.events;

import com.soldanor.core.dispatching.Dispatcher;
import com.soldanor.core.logging.ConnectionLogger;
import com.soldanor.core.logging.ConnectionLoggerFactory;
import com.soldanor.core.registry.ConnectionRegistry;
import com.soldanor.core.scheduling.SchedulingSettings;
import com.soldanor.core.scheduling.SchedulingSettingsFactory;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.dispatch.events.secure.SecureChannel;
import com.soldanor.dispatch.events.secure.SecureConnection;
import com.soldanor.dispatch.events.nio.SelectorLoop;
import com.soldanor.dispatch.events.support.TaskContexts;
import com.soldanor.dispatch.proxy.HandlingException;
import com.soldanor.dispatch.proxy.TaskScheduler;
import com.soldanor.n.proxy.ProtocolException;
import com.soldanor.n.proxy.TunnelResponseReader;
import com.soldanor.init.Logger;
import com.soldanor.init.ConfigReader;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.security.LogBridge;
import com.soldanor.security.engine.EngineTuner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Set;
import java.util.concurrent.Semaphore;

/** Acceptor for inbound server connections. */
public class ServerAcceptor extends AcceptorBase
{
    /** Creates the log of each accepted connection. */
    protected static final ConnectionLoggerFactory serverSocketFactory;

    /** Creates the log of each secure connection. */
    protected static final ConnectionLoggerFactory socketFactory;

    /** Configured value handed to the secure context loader (default 600). */
    private static final int sessionCacheSize;

    /** Server-side socket channel. */
    private volatile ServerSocketChannel serverChannel;

    /** Selector used to manage inbound (server) sockets. */
    private volatile SelectorLoop selector;

    /** Listener for secure connections. */
    private volatile SecureListener listener;

    /** The endpoint name. */
    private final String endpointName;

    /** Handler for server-side connections. */
    private final TaskContext requestHandler;

    /** The dispatcher of server-side (inbound) connections. */
    private final Dispatcher dispatcher;

    /** Manager of server-side (inbound) connections. */
    private final ConnectionManager connectionManager;

    /** Sender of the endpoint's events. */
    private final EventSender sender;

    /** Factory for settings. */
    private final SchedulingSettingsFactory settingsFactory;

    /** Settings used by the selector. */
    private final SchedulingSettings settings;

    /** Enable debugging. */
    private static final boolean debugEnabled;

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    public ServerAcceptor(EndpointConfig bind, Logger init) throws IOException
    {
        super(bind);
        settingsFactory = SchedulingSettingsFactory.getInstance();
        settings = settingsFactory.createSettings();
        if (bind.tunneled)
        {
            assert bind.threads == 0;
        }

        connectionManager = new ConnectionManager(bind, init);
        sender = new EventSender(this);

        if (bind.secure)
        {
            listener = new SecureListener(bind, init);
            startupLog.info(decode(-9285, 11422) + bind.secureSettings.describe() + decode(-9319, 22684));
            new SecureContextLoader(this, decode(-9311, 13986) + bind.port, new LogBridge(startupLog), bind)
                  .load(bind.secureSettings, sessionCacheSize);
            if (bind.threadingMode.dedicated)
            {
                requestHandler = TaskContexts.createDedicated(init);
            }
            else if (bind.isShared())
            {
                requestHandler = TaskContexts.createShared(init);
            }
            else
            {
                requestHandler = TaskContexts.createDefault(init);
            }

            dispatcher = connectionManager.createDispatcher(sender, requestHandler);
            endpointName = decode(-9292, -18612) + bind.name + "";
        }
        else
        {
            listener = null;
            requestHandler = null;
            dispatcher = null;
            endpointName = decode(-9307, 19264) + bind.name + "";
        }

        EventsRegistry.registerServerSocketMBean(bind.name, sender);
        openServerSocket(init, endpointName, false);
    }

    public static void stopAll(Logger sink)
    {
        ConnectionManager.stopAll(sink);
    }

    /** {@inheritDoc} */
    @Override
    public void start(Semaphore startBarrier, Semaphore stopBarrier, Logger sink)
    {
        // start the components
        connectionManager.start();
        if (requestHandler != null)
            connectionManager.startContext(requestHandler);
        if (dispatcher != null)
            connectionManager.startDispatcher(dispatcher);

        // start the thread that accepts the incoming ("server") connections
        new AcceptorThread(this, endpointName, startBarrier, stopBarrier).start();
    }

    /** {@inheritDoc} */
    @Override
    public void shutdown()
    {
        sender.shutdown();
    }

    /** Runs the accept loop. */
    private void acceptLoop(Semaphore stopBarrier, Semaphore stopSelectorBarrier, ConnectionManager server)
          throws EndpointFailureException
    {
        if (stopBarrier != null)
            stopBarrier.release();
        if (stopSelectorBarrier != null)
            stopSelectorBarrier.acquireUninterruptibly();

        String spokenAs = decode(-9301, -27136) + config.name + "";
        if (!server.hasConnectionLimit())
        {
            server = null;
        }

        int handled = 0;
        for (;;)
        {
            try
            {
                selector.selectOnce(null, null, settings);
            }
            catch (IOException ioex)
            {
                log.error(decode(-9299, 2912) + config.name + decode(-9325, -24625), ioex);
                throw new EndpointFailureException(owner);
            }

            Set<SelectionKey> keys = selector.getSelector().selectedKeys();
            for (SelectionKey key : keys)
            {
                if (key.isValid() && key.isAcceptable())
                {
                    SocketChannel channel;
                    try
                    {
                        ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
                        assert ssc == serverChannel;

                        channel = ssc.accept();
                    }
                    catch (IOException ioex)
                    {
                        handleAcceptError(ioex);
                        continue;
                    }

                    if (channel != null)
                    {
                        if (server != null && server.isFull())
                        {
                            handled++;
                            if (log.isDebugEnabled())
                                log.debug(decode(-9284, -5903) + config.name + decode(-9320, 23227));

                            try
                            {
                                channel.close();
                            }
                            catch (Throwable ignore)
                            {
                                log.warnWithCause(decode(-9281, -30405) + config.name + "", ignore);
                            }

                            continue;
                        }
                        ConnectionLogger connectionLogger = serverSocketFactory.create(channel.socket(), null, config);
                        connectionLogger.info(decode(-9283, -4546));
                        ConnectionRegistry.register(channel);

                        // tunneled connections are handled later by the scheduler
                        if (config.tunneled)
                        {
                            TaskScheduler.shared.executor.submit(new DeferredAccept(this, ConnectionRegistry
                                  .current(), decode(-9294, 15996), channel, connectionLogger));
                        }
                        else
                        {
                            try
                            {
                                handleConnection(channel, connectionLogger);
                            }
                            catch (HandlingException wex)
                            {
                                assert false;
                            }
                        }
                    }
                }
                else
                {
                    // should never happen, actually
                    log.warn(decode(-9318, -12374) + config.name + decode(-9300, 5064));
                }

                if (server != null)
                    server.updateLoad(spokenAs, sender.getLoad());
            }

            if (handled > 0 && log.isInfoEnabled())
            {
                log.info(decode(-9317, 17699) + handled + decode(-9308, 28651)
                      + config.name + decode(-9288, -11058));
            }
            handled = 0;

            keys.clear();
        }
    }

    /**
     * Handles a just accepted inbound server connection.
     * 
     * @param channel The new inbound server connection.
     * @param tunnelLogger The log stream for all the connection events.
     */
    private void handleConnection(SocketChannel channel, ConnectionLogger tunnelLogger) throws HandlingException
    {
        try
        {
            ReadBuffer readBuffer = null;
            InetSocketAddress remoteAddress = null;
            if (config.tunneled)
            {
                // read the remote address
                TunnelResponseReader tunnelReader = null;
                try
                {
                    tunnelReader = new TunnelResponseReader(channel, tunnelLogger);
                    remoteAddress = tunnelReader.readResponse(config.tunnelReadTimeout);
                    if (remoteAddress != null)
                        tunnelLogger.info(decode(-9305, 18863) + remoteAddress.getAddress() + decode(-9314, 3230)
                              + remoteAddress.getPort());
                    else
                        tunnelLogger.info(decode(-9297, -25960));
                    readBuffer = tunnelReader.takeBuffer();
                }
                catch (ProtocolException tex)
                {
                    assert config.tunneled;
                    tunnelLogger.severe(decode(-9302, -6699));
                    tunnelLogger.warn(decode(-9290, 1549) + config.name + decode(-9296, -17495) + tex);
                    try
                    {
                        channel.close();
                    }
                    catch (Throwable ignore)
                    {
                        tunnelLogger.debugWithCause(decode(-9327, 31184) + config.name + "",
                              ignore);
                    }
                    ConnectionRegistry.release();
                    return; // this finishes the connection accepting
                }
                finally
                {
                    if (tunnelReader != null)
                        tunnelReader.close();
                }
            }

            if (config.secure)
            {
                // create a new secure channel and wrap the NIO socket channel into it
                ConnectionLogger secureLogger = socketFactory.create(channel.socket(), remoteAddress, config);

                SecureListener listener = this.listener;
                InetAddress address;
                int port;

                if (!config.useRemoteAddress)
                {
                    address = null;
                    port = 0;
                }
                else if (remoteAddress != null)
                {
                    address = remoteAddress.getAddress();
                    port = remoteAddress.getPort();
                }
                else
                {
                    address = channel.socket().getInetAddress();
                    port = channel.socket().getPort();
                }
                SecureChannel sch = new SecureChannel(channel, address, port, readBuffer, config.readBufferSize,
                      config.writeBufferSize, config.handshakeTimeout, listener.sslContext);
                EngineTuner tuner = sch.getTuner();

                // apply secure channel tunings (if any)
                if (listener.enabledProtocols != null)
                    tuner.setProtocols(listener.enabledProtocols);
                if (listener.enabledCipherSuites != null)
                    tuner.setCipherSuites(listener.enabledCipherSuites);
                if (listener.tunerName != null)
                {
                    try
                    {
                        tuner.installTuner(listener.tunerName);
                    }
                    catch (NoSuchMethodException nsme)
                    {
                        assert nsme.getCause() != null;
                        assert false;
                        secureLogger.infoWithCause(decode(-9286, 10681) + config.name + "", nsme.getCause());
                    }
                }

                // wrap the secure channel into the connection object
                SecureConnection connection = new SecureConnection(sch, requestHandler, remoteAddress, config,
                      secureLogger, ConnectionRegistry.current());
                connection.start();

                TaskScheduler.schedule(remoteAddress, connection, tunnelLogger);
                return;
            }

            SocketTransport connector = new SocketTransport(channel, readBuffer);

            SocketSession sess = new SocketSession(connector, remoteAddress, config, null);

            // place the session into registry
            ConnectionRegistry.add(sess);

            // put the connection to the scheduler queue
            new TaskScheduler(sess).enqueue();
        }
        catch (IOException ioex)
        {
            tunnelLogger.severe(decode(-9287, 28956));
            tunnelLogger.error(decode(-9299, 2912) + config.name + decode(-9298, -18682), ioex);
            try
            {
                channel.close();
            }
            catch (Throwable ignore)
            {
                tunnelLogger.debugWithCause(decode(-9281, -30405) + config.name + "", ignore);
            }
            ConnectionRegistry.release();
        }
    }

    /** Open the server socket for accepting incoming connections. */
    private void openServerSocket(Logger init, String spokenAs, boolean enableTrace)
          throws IOException
    {
        String desc = "";
        if (config.threadingMode.singleThread)
            desc = decode(-9293, -28628);
        else if (config.threadingMode.fixedPool)
            desc = decode(-9312, 10143);
        else if (config.threadingMode.dedicated)
            desc = decode(-9291, 5282);

        // open the server socket channel
        init.info(decode(-9316, 4870) + config.name + "" + desc + "");
        try
        {
            serverChannel = ServerSocketChannel.open();
            selector = new SelectorLoop(spokenAs, null, false, false);

            // bind the server socket to the specified address and port
            InetSocketAddress local = null;
            if (config.bindAddress != null)
                local = new InetSocketAddress(config.bindAddress, config.port);
            else
                local = new InetSocketAddress(config.port);
            serverChannel.socket().bind(local, config.backlog);

            // register a channel with a selector
            serverChannel.configureBlocking(false);
            serverChannel.register(selector.getSelector(), SelectionKey.OP_ACCEPT);
        }
        catch (IOException ioex)
        {
            if (enableTrace)
                init.trace(decode(-9309, -21499) + config.port + decode(-9289, 5834) + config.name + "", ioex);
            else
                init.error(decode(-9306, 26357) + config.port + decode(-9282, -16734) + config.name
                      + decode(-9325, -24625), ioex);
            throw ioex;
        }

        init.info((config.secure ? decode(-9328, 682) : "") + decode(-9303, 7217) + config.name
              + decode(-9326, 16151) + (config.bindAddress != null ? config.bindAddress : "") + ""
              + config.port + decode(-9310, 18337));
    }

    /** Package-visible static boolean getter */
    static boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    /** Package-visible listener setter */
    static SecureListener attachListener(ServerAcceptor acceptor, SecureListener listener)
    {
        acceptor.listener = listener;
        return listener;
    }

    /** Package-visible connection manager getter */
    static ConnectionManager getConnectionManager(ServerAcceptor acceptor)
    {
        return acceptor.connectionManager;
    }

    /** Package-visible "run accept loop" */
    static void runAcceptLoop(ServerAcceptor acceptor, Semaphore stopBarrier,
          Semaphore stopSelectorBarrier, ConnectionManager server) throws EndpointFailureException
    {
        acceptor.acceptLoop(stopBarrier, stopSelectorBarrier, server);
    }

    /** Package-visible sender getter */
    static EventSender getSender(ServerAcceptor acceptor)
    {
        return acceptor.sender;
    }

    /** Package-visible settings getter */
    static SchedulingSettings getSettings(ServerAcceptor acceptor)
    {
        return acceptor.settings;
    }

    /** Package-visible selector getter */
    static SelectorLoop getSelector(ServerAcceptor acceptor)
    {
        return acceptor.selector;
    }

    /** Package-visible server channel getter */
    static ServerSocketChannel getServerChannel(ServerAcceptor acceptor)
    {
        return acceptor.serverChannel;
    }

    /** Package-visible endpoint name getter */
    static String getEndpointName(ServerAcceptor acceptor)
    {
        return acceptor.endpointName;
    }

    /** Package-visible "open server socket" */
    static void openServerSocketFor(ServerAcceptor acceptor, Logger init, String spokenAs,
          boolean enableTrace) throws IOException
    {
        acceptor.openServerSocket(init, spokenAs, enableTrace);
    }

    /** Package-visible "handle connection" */
    static void handleConnectionFor(ServerAcceptor acceptor, SocketChannel channel, ConnectionLogger tunnelLogger)
          throws HandlingException
    {
        acceptor.handleConnection(channel, tunnelLogger);
    }


    static
    {
        // unpack the encoded string table: two packed blocks, each split into length-prefixed parts
        String[] strings = new String[44];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0014';
        int position = -1;
        int key = 38;
        boolean lastBlock = false;
        while (packedLength > 0)
        {
            position++;
            String part = packed.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 12;
                    break;
                    case 1:
                        mask = 50;
                    break;
                    case 2:
                        mask = 106;
                    break;
                    case 3:
                        mask = 121;
                    break;
                    case 4:
                        mask = 32;
                    break;
                    case 5:
                        mask = 114;
                    break;
                    default:
                        mask = 62;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while (i < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength)
            {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0002';
            position = -1;
            key = 26;
        }

        encodedStrings = strings;
        decodedStrings = new String[44];

        serverSocketFactory = ConnectionLogger
              .getFactory(decode(-9313, 5643));
        socketFactory = ConnectionLogger
              .getFactory(decode(-9295, 4425));
        sessionCacheSize = ConfigReader.getInt(decode(-9315, -10509),
              600);
        debugEnabled = ConfigReader.getBoolean(decode(-9304, -964), "",
              false);
    }

    private static String decode(int index, int key)
    {
        int slot = (index ^ 0xffffdbb9) & 0xffff;
        if (encodedStrings[slot] == null)
            return "";
        if (decodedStrings[slot] == null)
        {
            char[] chars = encodedStrings[slot].toCharArray();

            int value = 0;
            switch ((chars[0] & 255))
            {
                case 0:
                    value = 209;
                break;
                case 1:
                    value = 172;
                break;
                case 2:
                    value = 59;
                break;
                case 3:
                    value = 157;
                break;
                case 4:
                    value = 70;
                break;
                case 5:
                    value = 25;
                break;
                case 6:
                    value = 197;
                break;
                case 7:
                    value = 87;
                break;
                case 8:
                    value = 39;
                break;
                case 9:
                    value = 211;
                break;
                case 10:
                    value = 158;
                break;
                case 11:
                    value = 204;
                break;
                case 12:
                    value = 241;
                break;
                case 13:
                    value = 51;
                break;
                case 14:
                    value = 251;
                break;
                case 15:
                    value = 163;
                break;
                case 16:
                    value = 34;
                break;
                case 17:
                    value = 11;
                break;
                case 18:
                    value = 223;
                break;
                case 19:
                    value = 168;
                break;
                case 20:
                    value = 130;
                break;
                case 21:
                    value = 248;
                break;
                case 22:
                    value = 181;
                break;
                case 23:
                    value = 227;
                break;
                case 24:
                    value = 66;
                break;
                case 25:
                    value = 110;
                break;
                case 26:
                    value = 226;
                break;
                case 27:
                    value = 247;
                break;
                case 28:
                    value = 4;
                break;
                case 29:
                    value = 162;
                break;
                case 30:
                    value = 221;
                break;
                case 31:
                    value = 210;
                break;
                case 32:
                    value = 91;
                break;
                case 33:
                    value = 40;
                break;
                case 34:
                    value = 2;
                break;
                case 35:
                    value = 57;
                break;
                case 36:
                    value = 134;
                break;
                case 37:
                    value = 12;
                break;
                case 38:
                    value = 143;
                break;
                case 39:
                    value = 155;
                break;
                case 40:
                    value = 180;
                break;
                case 41:
                    value = 225;
                break;
                case 42:
                    value = 252;
                break;
                case 43:
                    value = 212;
                break;
                case 44:
                    value = 125;
                break;
                case 45:
                    value = 150;
                break;
                case 46:
                    value = 195;
                break;
                case 47:
                    value = 36;
                break;
                case 48:
                    value = 69;
                break;
                case 49:
                    value = 5;
                break;
                case 50:
                    value = 128;
                break;
                case 51:
                    value = 16;
                break;
                case 52:
                    value = 102;
                break;
                case 53:
                    value = 76;
                break;
                case 54:
                    value = 234;
                break;
                case 55:
                    value = 190;
                break;
                case 56:
                    value = 3;
                break;
                case 57:
                    value = 136;
                break;
                case 58:
                    value = 141;
                break;
                case 59:
                    value = 198;
                break;
                case 60:
                    value = 42;
                break;
                case 61:
                    value = 118;
                break;
                case 62:
                    value = 249;
                break;
                case 63:
                    value = 98;
                break;
                case 64:
                    value = 28;
                break;
                case 65:
                    value = 50;
                break;
                case 66:
                    value = 10;
                break;
                case 67:
                    value = 58;
                break;
                case 68:
                    value = 62;
                break;
                case 69:
                    value = 99;
                break;
                case 70:
                    value = 85;
                break;
                case 71:
                    value = 46;
                break;
                case 72:
                    value = 224;
                break;
                case 73:
                    value = 139;
                break;
                case 74:
                    value = 156;
                break;
                case 75:
                    value = 154;
                break;
                case 76:
                    value = 113;
                break;
                case 77:
                    value = 53;
                break;
                case 78:
                    value = 182;
                break;
                case 79:
                    value = 174;
                break;
                case 80:
                    value = 242;
                break;
                case 81:
                    value = 107;
                break;
                case 82:
                    value = 142;
                break;
                case 83:
                    value = 153;
                break;
                case 84:
                    value = 18;
                break;
                case 85:
                    value = 236;
                break;
                case 86:
                    value = 215;
                break;
                case 87:
                    value = 94;
                break;
                case 88:
                    value = 86;
                break;
                case 89:
                    value = 61;
                break;
                case 90:
                    value = 169;
                break;
                case 91:
                    value = 201;
                break;
                case 92:
                    value = 228;
                break;
                case 93:
                    value = 115;
                break;
                case 94:
                    value = 151;
                break;
                case 95:
                    value = 47;
                break;
                case 96:
                    value = 124;
                break;
                case 97:
                    value = 68;
                break;
                case 98:
                    value = 63;
                break;
                case 99:
                    value = 140;
                break;
                case 100:
                    value = 73;
                break;
                case 101:
                    value = 90;
                break;
                case 102:
                    value = 27;
                break;
                case 103:
                    value = 9;
                break;
                case 104:
                    value = 206;
                break;
                case 105:
                    value = 13;
                break;
                case 106:
                    value = 44;
                break;
                case 107:
                    value = 109;
                break;
                case 108:
                    value = 80;
                break;
                case 109:
                    value = 220;
                break;
                case 110:
                    value = 254;
                break;
                case 111:
                    value = 106;
                break;
                case 112:
                    value = 192;
                break;
                case 113:
                    value = 135;
                break;
                case 114:
                    value = 253;
                break;
                case 115:
                    value = 138;
                break;
                case 116:
                    value = 170;
                break;
                case 117:
                    value = 238;
                break;
                case 118:
                    value = 114;
                break;
                case 119:
                    value = 71;
                break;
                case 120:
                    value = 231;
                break;
                case 121:
                    value = 159;
                break;
                case 122:
                    value = 191;
                break;
                case 123:
                    value = 184;
                break;
                case 124:
                    value = 78;
                break;
                case 125:
                    value = 183;
                break;
                case 126:
                    value = 179;
                break;
                case 127:
                    value = 186;
                break;
                case 128:
                    value = 14;
                break;
                case 129:
                    value = 200;
                break;
                case 130:
                    value = 245;
                break;
                case 131:
                    value = 222;
                break;
                case 132:
                    value = 103;
                break;
                case 133:
                    value = 233;
                break;
                case 134:
                    value = 77;
                break;
                case 135:
                    value = 144;
                break;
                case 136:
                    value = 55;
                break;
                case 137:
                    value = 178;
                break;
                case 138:
                    value = 203;
                break;
                case 139:
                    value = 240;
                break;
                case 140:
                    value = 82;
                break;
                case 141:
                    value = 20;
                break;
                case 142:
                    value = 173;
                break;
                case 143:
                    value = 213;
                break;
                case 144:
                    value = 132;
                break;
                case 145:
                    value = 123;
                break;
                case 146:
                    value = 1;
                break;
                case 147:
                    value = 117;
                break;
                case 148:
                    value = 21;
                break;
                case 149:
                    value = 105;
                break;
                case 150:
                    value = 49;
                break;
                case 151:
                    value = 45;
                break;
                case 152:
                    value = 48;
                break;
                case 153:
                    value = 17;
                break;
                case 154:
                    value = 6;
                break;
                case 155:
                    value = 31;
                break;
                case 156:
                    value = 22;
                break;
                case 157:
                    value = 64;
                break;
                case 158:
                    value = 104;
                break;
                case 159:
                    value = 43;
                break;
                case 160:
                    value = 171;
                break;
                case 161:
                    value = 72;
                break;
                case 162:
                    value = 219;
                break;
                case 163:
                    value = 126;
                break;
                case 164:
                    value = 120;
                break;
                case 165:
                    value = 96;
                break;
                case 166:
                    value = 196;
                break;
                case 167:
                    value = 32;
                break;
                case 168:
                    value = 24;
                break;
                case 169:
                    value = 127;
                break;
                case 170:
                    value = 146;
                break;
                case 171:
                    value = 116;
                break;
                case 172:
                    value = 8;
                break;
                case 173:
                    value = 26;
                break;
                case 174:
                    value = 23;
                break;
                case 175:
                    value = 235;
                break;
                case 176:
                    value = 160;
                break;
                case 177:
                    value = 89;
                break;
                case 178:
                    value = 19;
                break;
                case 179:
                    value = 15;
                break;
                case 180:
                    value = 65;
                break;
                case 181:
                    value = 129;
                break;
                case 182:
                    value = 119;
                break;
                case 183:
                    value = 60;
                break;
                case 184:
                    value = 229;
                break;
                case 185:
                    value = 81;
                break;
                case 186:
                    value = 246;
                break;
                case 187:
                    value = 137;
                break;
                case 188:
                    value = 108;
                break;
                case 189:
                    value = 189;
                break;
                case 190:
                    value = 148;
                break;
                case 191:
                    value = 0;
                break;
                case 192:
                    value = 187;
                break;
                case 193:
                    value = 165;
                break;
                case 194:
                    value = 88;
                break;
                case 195:
                    value = 243;
                break;
                case 196:
                    value = 185;
                break;
                case 197:
                    value = 237;
                break;
                case 198:
                    value = 164;
                break;
                case 199:
                    value = 38;
                break;
                case 200:
                    value = 176;
                break;
                case 201:
                    value = 147;
                break;
                case 202:
                    value = 218;
                break;
                case 203:
                    value = 30;
                break;
                case 204:
                    value = 175;
                break;
                case 205:
                    value = 188;
                break;
                case 206:
                    value = 255;
                break;
                case 207:
                    value = 149;
                break;
                case 208:
                    value = 56;
                break;
                case 209:
                    value = 133;
                break;
                case 210:
                    value = 194;
                break;
                case 211:
                    value = 244;
                break;
                case 212:
                    value = 92;
                break;
                case 213:
                    value = 167;
                break;
                case 214:
                    value = 52;
                break;
                case 215:
                    value = 202;
                break;
                case 216:
                    value = 166;
                break;
                case 217:
                    value = 208;
                break;
                case 218:
                    value = 54;
                break;
                case 219:
                    value = 193;
                break;
                case 220:
                    value = 230;
                break;
                case 221:
                    value = 84;
                break;
                case 222:
                    value = 35;
                break;
                case 223:
                    value = 131;
                break;
                case 224:
                    value = 152;
                break;
                case 225:
                    value = 161;
                break;
                case 226:
                    value = 177;
                break;
                case 227:
                    value = 145;
                break;
                case 228:
                    value = 67;
                break;
                case 229:
                    value = 7;
                break;
                case 230:
                    value = 95;
                break;
                case 231:
                    value = 74;
                break;
                case 232:
                    value = 214;
                break;
                case 233:
                    value = 101;
                break;
                case 234:
                    value = 83;
                break;
                case 235:
                    value = 199;
                break;
                case 236:
                    value = 37;
                break;
                case 237:
                    value = 205;
                break;
                case 238:
                    value = 232;
                break;
                case 239:
                    value = 79;
                break;
                case 240:
                    value = 111;
                break;
                case 241:
                    value = 33;
                break;
                case 242:
                    value = 250;
                break;
                case 243:
                    value = 217;
                break;
                case 244:
                    value = 112;
                break;
                case 245:
                    value = 100;
                break;
                case 246:
                    value = 122;
                break;
                case 247:
                    value = 41;
                break;
                case 248:
                    value = 216;
                break;
                case 249:
                    value = 75;
                break;
                case 250:
                    value = 29;
                break;
                case 251:
                    value = 239;
                break;
                case 252:
                    value = 207;
                break;
                case 253:
                    value = 121;
                break;
                case 254:
                    value = 93;
                break;
                default:
                    value = 97;
                    break;
            }
            // derive the two running keys from the low and high byte of the key
            int lowKey = (key & 0xff) - value;
            if (lowKey < 0)
                lowKey += 256;
            int highKey = ((key & 0xffff) >>> 8) - value;
            if (highKey < 0)
                highKey += 256;
            for (int i = 0; i < chars.length; i++)
            {
                if ((i % 2) == 0)
                {
                    // even positions use the low running key
                    chars[i] ^= lowKey;
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
                }
                else
                {
                    // odd positions use the high running key
                    chars[i] ^= highKey;
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
