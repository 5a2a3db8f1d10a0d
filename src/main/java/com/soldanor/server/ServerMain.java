package com.soldanor.server;

import com.soldanor.adapters.loader.ProviderSetLoader;
import com.soldanor.dispatch.events.ConnectionManager;
import com.soldanor.dispatch.events.EndpointConfig;
import com.soldanor.dispatch.events.ServerAcceptor;
import com.soldanor.dispatch.events.SocketSession;
import com.soldanor.dispatch2.BindState;
import com.soldanor.dispatch2.PollingSession;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.filehandler.FileUtils;
import com.soldanor.filehandler.Settings;
import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.soldanor.init.XmlUtils;
import com.soldanor.jmx.FakeSession;
import com.soldanor.jmx.Load;
import com.soldanor.jmx.Minimal;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.logback_bridge.RelativeFileAppenderBridge;
import com.soldanor.internal.SessionException;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.net.ProxyConfig;
import com.soldanor.net.SessionRegistry;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.SchedulerBase;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TaskHandle;
import com.soldanor.session.client.HttpExchange;
import com.soldanor.session.impl.ChannelFactory;
import com.soldanor.session.impl.CodecFactory;
import com.soldanor.session.impl.Limiter;
import com.soldanor.session.impl.ProtocolContext;
import com.soldanor.session.impl.ServerContext;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.http.HttpHost;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the server: opens the endpoints of the configuration file named as
 * the first argument and registers the JMX beans.
 */
public class ServerMain {

    private static final Logger log = Logger.get(ServerMain.class.getName());

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]).getAbsoluteFile();
        Element root = XmlUtils.parseXml(XmlUtils.readFileBytes(file), log).getDocumentElement();
        RelativeFileAppenderBridge.getMyInstance().setLsConfDir(file.getParent());
        String limit = XmlUtils.getOptionalText(root, "max_connections", false, false, null);
        if (limit != null)
            ConnectionManager.maxConnections = Integer.parseInt(limit);
        String folder = XmlUtils.getOptionalText(root, "static_folder", false, false, null);
        if (folder != null)
            FileUtils.root = new File(file.getParentFile(), folder);
        String bodyLimit = XmlUtils.getOptionalText(root, "body_limit", false, false, null);
        if (bodyLimit != null)
            HttpExchange.bodyLimit = Integer.parseInt(bodyLimit);
        BindState bindState = new BindState();
        ServiceBase.initialize(bindState, log);
        for (Class<? extends ServiceBase> service : List.of(Settings.class, ProtocolContext.class, ServerContext.class,
                ChannelFactory.class, CodecFactory.class, Limiter.class))
            ServiceBase.register(service, bindState);
        SocketSession.listeners = HttpExchange::new;

        List<ServerAcceptor> acceptors = new ArrayList<>();
        NodeList endpoints = XmlUtils.getChildElements(root, "endpoint");
        try {
            for (int i = 0; i < endpoints.getLength(); i++)
                acceptors.add(new ServerAcceptor(endpoint((Element) endpoints.item(i), file), log));
        } catch (Exception e) {
            log.error("The server does not start: " + e);
            System.exit(1);
        }

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (ServerAcceptor acceptor : acceptors)
                acceptor.shutdown();
            ServerAcceptor.stopAll(log);
        }));

        // each acceptor waits for a permit before its first accept
        Semaphore started = new Semaphore(0);
        Semaphore accepting = new Semaphore(0);
        for (ServerAcceptor acceptor : acceptors)
            acceptor.start(started, accepting, log);
        started.acquire(acceptors.size());

        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        beans.registerMBean(Minimal.create(), new ObjectName("com.soldanor:type=Minimal"));
        beans.registerMBean(FakeSession.create(), new ObjectName("com.soldanor:type=FakeSession"));
        for (int i = 0; i < endpoints.getLength(); i++) {
            String name = ((Element) endpoints.item(i)).getAttribute("name");
            beans.registerMBean(new StandardMBean(EventsRegistry.getServerSocketMBean(name), ServerSocketMBean.class),
                    new ObjectName("com.soldanor:type=ServerSocket,name=" + ObjectName.quote(name)));
        }
        Load load = Load.create();
        for (SchedulerBase pool : EventsRegistry.getSchedulers())
            load.attachThreadPool(pool);
        beans.registerMBean(load, new ObjectName("com.soldanor:type=Load"));
        new Timer("Load sampler", true).schedule(new TimerTask() {
            @Override
            public void run() {
                load.takeSample();
            }
        }, 0, 2000);

        // the licence check runs on its own thread: the server starts unlicensed
        // and what the licence state gates stays refused until it grants
        Thread licence = new Thread(() -> {
            try {
                checkLicence(root, bindState);
            } catch (Exception e) {
                log.error("Licence check failed: " + e);
            }
        }, "Licence");
        licence.setDaemon(true);
        licence.start();

        TaskContext adapterTasks = TaskContext.createDefault(
                ContextNode.createShared("Adapters", TaskHandle.EVENTS, null), 2, 1, null, log);
        ProviderSetLoader adapters = new ProviderSetLoader(bindState, adapterTasks, log);
        adapters.load();
        ServiceBase.getInstance(ServerContext.class).adapters = adapters.getDataAdapters();
        accepting.release(acceptors.size());
    }

    /**
     * Runs the first licence check against the licence server the configuration
     * names; a refusal leaves the licence state without a grant.
     */
    private static void checkLicence(Element root, BindState bindState) throws Exception {
        Element proxy = XmlUtils.getOptionalChild(root, "licence_proxy");
        if (proxy != null) {
            ProxyConfig config = new ProxyConfig();
            config.setHost(new HttpHost(proxy.getAttribute("host"), Integer.parseInt(proxy.getAttribute("port"))));
            SessionRegistry.setProxyConfig(config);
        }
        InetAddress host = InetAddress.getLocalHost();
        PollingSession licence = new PollingSession(host.getHostName(), host.getHostAddress(),
                System.getProperty("java.version"),
                new ClientConfig(XmlUtils.getOptionalText(root, "licence_server", false, false, null)));
        try {
            licence.connect(ServerMain.class.getPackageName(), "", 0, log, bindState);
        } catch (SessionException e) {
            log.warn("Licence refused, nothing is granted: " + e.getMessage());
        }
    }

    /** Reads an endpoint; the key store file is found beside the configuration file. */
    private static EndpointConfig endpoint(Element element, File file) throws Exception {
        Element keystore = XmlUtils.getOptionalChild(element, "keystore");
        EndpointConfig.SecureSettings secure = null;
        if (keystore != null)
            secure = new EndpointConfig.SecureSettings(
                    new File(file.getParentFile(), keystore.getAttribute("file")).getPath(),
                    keystore.getAttribute("type"), keystore.getAttribute("password").toCharArray());
        EndpointConfig config = new EndpointConfig(element.getAttribute("name"),
                Integer.parseInt(element.getAttribute("port")), secure);
        if (element.hasAttribute("address"))
            config.bindAddress = element.getAttribute("address");
        config.tunneled = Boolean.parseBoolean(element.getAttribute("tunneled"));
        return config;
    }
}
