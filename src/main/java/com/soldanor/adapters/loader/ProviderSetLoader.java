/*
 * Builds the server's sets of metadata adapters and data providers from configuration files at
 * load time, then starts them. The constructor picks a ConfigSource and creates the class-loader
 * FileWatcher instances. load() then runs a fixed sequence: watch the remote directory, register
 * built-in adapters, read extra provider definitions (XML sources only), register adapters from
 * each configuration file, commit the shared LoadContext and start everything. Two maps,
 * dataAdapters and dataProviders, are filled along the way and checked for name clashes, and pairs
 * stored in dataProviders can also be attached to adapter groups by name. Message and name strings
 * come from decodeString, which decodes stored entries on first use and caches them.
 */
package com.soldanor.adapters.loader;

import com.soldanor.scheduling.TaskContext;
import com.soldanor.dispatch2.BindState;
import com.soldanor.dispatch2.KextHolder;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.InitException;
import com.soldanor.init.Logger;
import com.soldanor.init.XmlUtils;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.config.ConfigHelper;
import com.soldanor.init.ServerException;
import com.soldanor.runtime.ServerRuntime;
import com.soldanor.dataprovider.DataAdapter;
import com.soldanor.dataprovider.DefaultMetadataProvider;
import com.soldanor.metadata.AdapterGroup;
import com.soldanor.metadata.ConfigException;
import com.soldanor.metadata.DataItemName;
import com.soldanor.metadata.FlagReader;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.metadata.LoadFailureException;
import com.soldanor.metadata.ProviderPair;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The two maps are never cleared, so entries from one load() call stay visible to the
 * duplicate-name checks of any later call on the same instance.
 */
public class ProviderSetLoader extends AbstractLoader {

    /**
     * Chosen once in the constructor and used to list and parse configuration files; when it is an
     * XmlConfigSource, load() also reads extra provider files and linked items.
     */
    private final ConfigSource configSource;
    private final Logger logger;
    /**
     * Captured once from configSource. It gates creation of remoteWatcher and every later use of
     * it, which is why each use of remoteWatcher is guarded by this flag.
     */
    private final boolean remoteEnabled;
    private final FileWatcher remoteWatcher;
    /**
     * Created in every mode and bound to the system and shared class loaders. They also serve as
     * parents for the per-item watchers that registerItemAdapter builds for explicitly flagged
     * items.
     */
    private final FileWatcher systemLoaderWatcher;
    private final FileWatcher libraryWatcher;

    /**
     * Keyed by metadata item name; holds the built-in groups plus one group per configuration
     * element read in loadAdaptersFromFiles.
     */
    private final Map<String,AdapterGroup> dataAdapters = new HashMap<String,AdapterGroup>();
    /**
     * Keyed by provider name. A pair stored here may also be put into one or more adapter groups
     * through putPair, so the same ProviderPair object can be reachable from several places.
     */
    private final Map<String,ProviderPair> dataProviders = new HashMap<String,ProviderPair>();

    /**
     * Filled once by the static initializer with 62 slots; decodedStrings is a parallel cache of
     * the same size that decodeString fills lazily.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Splits the encoded blobs into length-prefixed chunks and removes the first encoding layer.
    static {
        // Holds up to 62 entries; count is the next free slot and advances once per chunk read.
        String[] chunks = new String[62];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Only the first chunk's length is given here; each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = '"';
        int pos = -1;
        int key = 101;
        boolean secondBlob = false;
        while (blobLength > 0) {
            // pos points at a length character (or -1 at the start of a blob), so the increment
            // moves it to the first character of the chunk.
            pos++;
            char[] cs = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk and is
                // combined with the current blob's key, so each character is XORed with key ^
                // mask.
                switch (i % 7) {
                    case 0: mask = 37; break;
                    case 1: mask = 99; break;
                    case 2: mask = 31; break;
                    case 3: mask = 14; break;
                    case 4: mask = 18; break;
                    case 5: mask = 25; break;
                    default: mask = 36; break;
                }
                cs[i] = (char) (cs[i] ^ (key ^ mask));
                i++;
            } while (i < cs.length);
            // Interned so that equal entries share one String instance.
            chunks[count++] = new String(cs).intern();
            pos += chunkLength;
            // More characters remain in this blob, so the character at pos gives the next chunk's
            // length.
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // The second blob is exhausted, so reading stops here; otherwise the code switches
            // over to the second blob.
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = blob.length();
            // The second blob uses its own first chunk length and key, and pos is reset to -1 so
            // the next increment lands on index 0.
            chunkLength = '\u001e';
            pos = -1;
            key = 127;
        }
        encodedStrings = chunks;
        // Starts empty; decodeString writes each decoded entry at the same index as its source
        // chunk.
        decodedStrings = new String[62];
    }


    public ProviderSetLoader(BindState loaderState, TaskContext taskContext, Logger logger) {
        super(loaderState, taskContext, logger);

        this.logger = logger;
        // Active mode only means a kext instance is set; getProviderConfHelper may still return
        // null, and then the code falls back to DefaultConfigSource below.
        boolean isActiveMode = (KextHolder.kext != null);
        KextProviderConfHelper helper = null;
        if (isActiveMode) {
            KextLogger kLogger = KextLoggingServices.getLogger(logger);
            helper = KextHolder.kext.getProviderConfHelper(ConfigReader.getConfig(), kLogger);
        }

        if (helper != null) {
            configSource = new HelperConfigSource(helper);
        }
        else {
            configSource = new DefaultConfigSource(loaderState, logger);
        }

        // Read after configSource is fixed, because the source decides whether remote loading is
        // allowed.
        remoteEnabled = configSource.isRemoteEnabled();

        if (remoteEnabled) {
            remoteWatcher = new FileWatcher(decodeString(-32632, -15816), ServerRuntime.getRuntimeLoader());
        }
        else {
            remoteWatcher = null;
        }

        // Both watchers are created whether or not remote mode is on; their isEnabled() results
        // later decide whether load() starts them.
        systemLoaderWatcher = new FileWatcher(decodeString(-32636, 29003), ClassLoader.getSystemClassLoader());
        libraryWatcher = new FileWatcher(decodeString(-32585, -25366), ServerRuntime.getSharedLoader());
    }


    /**
     * Returns the live map, so callers see, and can alter, the loader's own registrations.
     */
    @Override
    public Map<String, AdapterGroup> getDataAdapters() {
        return dataAdapters;
    }

    @Override
    public Map<String, ProviderPair> getDataProviders() {
        // Also the live map; providersOf exposes the same instance to package code.
        return dataProviders;
    }

    @Override
    public void load() throws LoadException, MetadataProviderException, DataProviderException,
            InitException, IOException, ConfigException, LoadFailureException {

        // Stays true until every step in the try block has finished, and the finishing code logs
        // different messages depending on it.
        boolean exit = true;
        try {
            if (remoteEnabled) {
                File remoteRoot = ConfigReader.resolveFile(decodeString(-32614, -14896), decodeString(-32624, -30506));
                // A MalformedURLException is logged with its stack trace but replaced by a
                // LoadException that carries no cause.
                try {
                    remoteWatcher.watchDirectory(remoteRoot);
                } catch (MalformedURLException e) {
                    logger.error(decodeString(-32579, 12049), e);
                    throw new LoadException(decodeString(-32589, -22081));
                }
            }

            // One context is shared by the XML providers and the file-based adapters; it is
            // committed only in initAndStartAdapters, after all of them are registered.
            LoadContext context = new LoadContext();

            loadMetadataAdapter();

            // loadDataAdapter stores a pair under subscriptionAdapterName, and registerItemAdapter
            // later reads that pair under the same ConfigHelper condition, so these calls must
            // come before loadAdaptersFromFiles.
            if (ConfigHelper.isEnabled()) {
                registerNoOpAdapter();
                loadDataAdapter();
            }

            logger.debug(decodeString(-32590, 5639));
            // The default is null, so dataFolder may be null and is passed to listFiles as it is.
            File dataFolder = ConfigReader.resolveFileOrDefault(decodeString(-32604, -23699), null);
            List<File> files = configSource.listFiles(dataFolder);

            // Extra XML providers are loaded before the adapter files, so the duplicate-name
            // checks and linkDataProvider in loadAdaptersFromFiles can see them.
            if (configSource instanceof XmlConfigSource) {
                XmlConfigSource xmlSource = (XmlConfigSource) configSource;
                List<File> xmlDataFiles = xmlSource.listExtraFiles(dataFolder);
                loadDataProvidersFromXml(xmlDataFiles, context);
            }
            loadAdaptersFromFiles(files, context);
            initAndStartAdapters(context);

            exit = false;
        } catch (Throwable e) {
            // The watchers below are started only when the logger is enabled; otherwise the
            // failure is rethrown with no watcher started.
            if (logger.isEnabled()) {
                if (exit) {
                    logger.debug(decodeString(-32599, 19960));
                } else {
                    logger.debug(decodeString(-32584, -12492));
                }

                if (remoteEnabled) {
                    logger.debug(decodeString(-32616, 22729) + remoteWatcher.getPath());
                    remoteWatcher.startWatching(logger, decodeString(-32596, 23690));
                }
                if (systemLoaderWatcher.isEnabled()) {
                    logger.debug(decodeString(-32616, 22729) + systemLoaderWatcher.getPath());
                    systemLoaderWatcher.startWatching(logger, decodeString(-32596, 23690));
                }
                if (libraryWatcher.isEnabled()) {
                    logger.debug(decodeString(-32616, 22729) + libraryWatcher.getPath());
                    libraryWatcher.startWatching(logger, decodeString(-32596, 23690));
                }
                // adapterWatcher is started when remote mode is on, even if its own isEnabled()
                // returns false.
                if (remoteEnabled || adapterWatcher.isEnabled()) {
                    logger.debug(decodeString(-32616, 22729) + adapterWatcher.getPath());
                    adapterWatcher.startWatching(logger, decodeString(-32596, 23690));
                }
            }
            throw e;
        }

        // Mirrors the failure path, except that the remote watcher is started with a different
        // message pair.
        if (logger.isEnabled()) {
            if (exit) {
                logger.debug(decodeString(-32627, -24678));
            } else {
                logger.debug(decodeString(-32622, -28469));
            }

            if (remoteEnabled) {
                logger.debug(decodeString(-32635, -15712) + remoteWatcher.getPath());
                remoteWatcher.startWatching(logger, decodeString(-32580, -1365));
            }
            if (systemLoaderWatcher.isEnabled()) {
                logger.debug(decodeString(-32616, 22729) + systemLoaderWatcher.getPath());
                systemLoaderWatcher.startWatching(logger, decodeString(-32596, 23690));
            }
            if (libraryWatcher.isEnabled()) {
                logger.debug(decodeString(-32616, 22729) + libraryWatcher.getPath());
                libraryWatcher.startWatching(logger, decodeString(-32596, 23690));
            }
            if (remoteEnabled || adapterWatcher.isEnabled()) {
                logger.debug(decodeString(-32616, 22729) + adapterWatcher.getPath());
                adapterWatcher.startWatching(logger, decodeString(-32596, 23690));
            }
        }
        logger.debug(decodeString(-32631, -25832));
    }

    /**
     * Registers the built-in group: a DefaultMetadataProvider and a DataAdapter are placed in one
     * AdapterGroup and initialized in turn. Checked exceptions thrown by init propagate unwrapped,
     * while runtime exceptions and errors are logged and wrapped in a LoadException. The group
     * goes into dataAdapters only after both providers have initialized, so a failure leaves no
     * entry behind.
     */
    private void loadMetadataAdapter() throws MetadataProviderException, DataProviderException, LoadException {
        logger.debug(decodeString(-32587, -17583));

        try {
            AdapterGroup adapterGroup = new AdapterGroup(true);

            // create metadata provider
            MetadataProvider metadataProvider = new DefaultMetadataProvider();
            String metadataName = decodeString(-32609, 30940);
            ItemIdentity metadataId = ItemIdentity.of(metadataName);
            // The listener is registered in the group before the provider is initialized; the
            // group is not published until the end of the try block.
            MetadataListener metadataListener = new MetadataListener(this, metadataProvider, metadataName, true);
            adapterGroup.registerMetadata(metadataListener, metadataId);

            // initialize the metadata provider
            logger.debug(decodeString(-32595, 1596));

            // Initialized with an empty mutable map and a null second argument.
            metadataProvider.init(new HashMap<Object, Object>(), null);

            // create data provider
            DataProvider dataProvider = new DataAdapter(decodeString(-32591, 10261));
            String itemString = decodeString(-32588, 6298);
            // The data item name is qualified by the group's own name.
            DataItemName itemName = DataItemName.of(adapterGroup.getName(), itemString);
            DataListener dataListener = new DataListener(this, dataProvider, itemName.toString(), loaderState);
            adapterGroup.addDataItem(dataListener, itemName);

            // initialize the data provider
            logger.debug(decodeString(-32620, 15370));

            dataProvider.init(null, null);

            // register adapter group
            dataAdapters.put(metadataName, adapterGroup);
        } catch (RuntimeException | Error e) {
            // Only unchecked failures reach here; the LoadException keeps the original as its
            // cause.
            logger.error(decodeString(-32634, -1551), e);
            throw new LoadException(decodeString(-32583, 13206), e);
        }
    }

    /**
     * Registers a group whose metadata listener has no provider at all. The put has no duplicate
     * check, so an existing entry under the same name would be replaced.
     */
    private void registerNoOpAdapter() {
        AdapterGroup adapterGroup = new AdapterGroup(true);

        String metadataName = decodeString(-32623, 18274);
        ItemIdentity metadataId = ItemIdentity.of(metadataName);
        MetadataListener metadataListener = new MetadataListener(this, null, metadataName, true);
        adapterGroup.registerMetadata(metadataListener, metadataId);

        dataAdapters.put(metadataName, adapterGroup);
    }

    /**
     * Creates the shared metadata/data provider pair from ConfigHelper and stores it in
     * dataProviders under subscriptionAdapterName. Unlike the built-in group, this pair is not
     * placed in any AdapterGroup here; registerItemAdapter later attaches it to each file-based
     * group.
     */
    private void loadDataAdapter() throws MetadataProviderException, DataProviderException, LoadException {
        logger.debug(decodeString(-32605, 28189));

        try {
            // create metadata provider
            MetadataProvider metadataProvider = ConfigHelper.createMetadataProvider();
            String metadataName = subscriptionAdapterName;
            // The last argument is false here, whereas both built-in groups pass true.
            MetadataListener metadataListener = new MetadataListener(this, metadataProvider, metadataName, false);

            // initialize the metadata provider
            logger.debug(decodeString(-32592, -12126));

            metadataProvider.init(new HashMap<Object, Object>(), null);

            // create data provider
            DataProvider dataProvider = ConfigHelper.createDataProvider();
            DataItemName itemName = DataItemName.ofName(metadataName);
            DataListener dataListener = new DataListener(this, dataProvider, itemName.toString(), loaderState);

            // initialize the data provider
            logger.debug(decodeString(-32586, 19426));

            dataProvider.init(null, null);

            ProviderPair providerPair = new ProviderPair(dataListener, metadataListener, itemName);

            // Checked only when assertions are enabled; otherwise a second call would silently
            // replace the existing pair.
            assert ! dataProviders.containsKey(metadataName);
            dataProviders.put(metadataName, providerPair);
        } catch (ServerException e) {
            // ServerException is reported with its own message, kept apart from the runtime
            // failures handled below.
            logger.error(decodeString(-32581, -22168), e);
            throw new LoadException(decodeString(-32582, -8894), e);
        } catch (RuntimeException | Error e) {
            logger.error(decodeString(-32608, -21474), e);
            throw new LoadException(decodeString(-32611, -23278), e);
        }
    }

    /**
     * Reads provider definitions from the extra XML files. Each data element yields a metadata
     * item and a subscription item, which become one ProviderPair keyed by the subscription name.
     * InitException and IOException escape unwrapped; runtime failures are logged with the file
     * path and wrapped. Pairs added from earlier elements stay in the map when a later element
     * fails.
     */
    private void loadDataProvidersFromXml(List<File> extraXmlFiles, LoadContext loadContext)
            throws InitException, IOException, LoadException {

        // The cast holds because load() calls this method only when configSource is an
        // XmlConfigSource.
        XmlConfigSource xmlConfigSource = (XmlConfigSource) configSource;

        for (File file : extraXmlFiles) {
            logger.debug(decodeString(-32640, 26237) + file.getAbsolutePath());
            try {
                Document deploymentDocument = XmlUtils.parseXml(XmlUtils.readFileBytes(file), logger);
                List<Element> dataElements = xmlConfigSource.selectDataElements(deploymentDocument);
                for (Element element : dataElements) {
                    ItemDefinition metadataItem = xmlConfigSource.parseMetadata(element);
                    ItemDefinition subscriptionItem = xmlConfigSource.parseSubscription(element);

                    // Names from earlier elements and files, and the pair from loadDataAdapter,
                    // all count as clashes.
                    if (dataProviders.containsKey(subscriptionItem.name)) {
                        throw new InitException(decodeString(-32621, 30953) + subscriptionItem.name);
                    }

                    // The metadata element must carry no name of its own; createProviderPair names
                    // its copy after the subscription.
                    assert metadataItem.name == null;

                    ProviderPair providerPair = createProviderPair(loadContext, file, metadataItem,
                            subscriptionItem);

                    dataProviders.put(subscriptionItem.name, providerPair);
                    logger.debug(decodeString(-32602, 19175) + subscriptionItem.name);
                }
            }
            catch (RuntimeException | Error e) {
                logger.error(decodeString(-32618, -14247) + file.getCanonicalPath(), e);
                throw new LoadException(decodeString(-32578, 3537), e);
            }
        }
    }

    /**
     * Turns every selected element of every listed file into one adapter group. Each element needs
     * at least one subscription item or provider link, and its metadata name must be unused in
     * both maps, so groups and providers share a single namespace. The group is built through
     * ItemRegistry against the shared LoadContext and published in dataAdapters only after
     * registration succeeds.
     */
    private void loadAdaptersFromFiles(List<File> files, LoadContext loadContext) throws InitException, IOException, LoadException {
        for (File file : files) {
            logger.debug(decodeString(-32603, 16645) + file.getAbsolutePath());
            try {
                Document dataDocument = XmlUtils.parseXml(XmlUtils.readFileBytes(file), logger);
                List<Element> elements = configSource.selectElements(dataDocument);
                for (Element element : elements) {
                    ItemDefinition metadataItem = configSource.parseItem(element);
                    Set<ItemDefinition> subscriptionItems = configSource.parseItems(element);
                    Set<ItemDefinition> providerLinks;
                    // Linked items exist only for XML sources; other sources get an empty set,
                    // which keeps linkDataProvider's cast valid.
                    if (configSource instanceof XmlConfigSource) {
                        providerLinks = ((XmlConfigSource) configSource).parseLinkedItems(element);
                    } else {
                        providerLinks = new HashSet<ItemDefinition>();
                    }
                    // This static check is applied to the element whatever the concrete source
                    // type is.
                    boolean isCommonLibrary = DefaultConfigSource.isCommon(element);

                    // An element with zero subscription items and zero links is rejected, naming
                    // the metadata item in the message.
                    if (subscriptionItems.isEmpty() && providerLinks.isEmpty()) {
                        throw new InitException(decodeString(-32628, 23141)
                                + metadataItem.name);
                    }

                    if (dataAdapters.containsKey(metadataItem.name)) {
                        throw new InitException(decodeString(-32619, -24131) + metadataItem.name);
                    }

                    if (dataProviders.containsKey(metadataItem.name)) {
                        throw new InitException(decodeString(-32606, -27963) + metadataItem.name
                                + decodeString(-32615, 26233));
                    }

                    ItemRegistry registry = ItemRegistry.create(metadataItem.name, loadContext, isCommonLibrary);
                    // The carrier passed on is the directory containing the configuration file,
                    // not the file itself.
                    registerItemAdapter(registry, file.getParentFile(), metadataItem, subscriptionItems, providerLinks);
                    dataAdapters.put(metadataItem.name, registry.getGroup());

                    logger.debug(decodeString(-32612, -9173) + metadataItem.name);
                }
            }
            catch (RuntimeException | Error e) {
                logger.error(decodeString(-32630, -32296) + file.getCanonicalPath(), e);
                throw new LoadException(decodeString(-32577, -23919), e);
            }
        }
    }

    /**
     * Warns when no group reports itself undefined. Then it commits the shared LoadContext and
     * starts every group and every provider pair. Commit must come before any start. For example,
     * with groups A (defined) and B (undefined), the scan breaks at B with found true and no
     * warning is logged.
     */
    private void initAndStartAdapters(LoadContext loadContext) throws LoadException, ConfigException, LoadFailureException {

        logger.debug(decodeString(-32598, -13759));
        boolean found = false;
        for (AdapterGroup adapterGroup : dataAdapters.values()) {
            if(!adapterGroup.isDefined()) {
                found = true;
                break;
            }
        }
        if (!found) {
            logger.warn(decodeString(-32629, -22902));
        }

        try {
            // A commit failure is unwrapped: the ItemException's message and cause are logged, and
            // only the cause is attached to the LoadException.
            loadContext.commit();
        }
        catch (ItemException e) {
            logger.error(e.getMessage(), e.getCause());
            throw new LoadException(decodeString(-32607, -26954), e.getCause());
        }

        // Groups start before provider pairs, but within each loop the HashMap iteration order is
        // unspecified.
        for (AdapterGroup adapterGroup : dataAdapters.values()) {
            adapterGroup.start(logger);
        }
        for (ProviderPair pair : dataProviders.values()) {
            AdapterGroup.startPair(pair, logger);
        }
    }

    /**
     * Sets up the watchers for one group, copies resources, and registers its metadata item,
     * subscription providers and links. Explicitly flagged items get two watchers chained to the
     * library and system-loader watchers. Any other item needs remote mode and gets a single
     * watcher chained to remoteWatcher. When ConfigHelper is enabled, the shared pair from
     * loadDataAdapter is also attached under remoteAdapterName.
     */
    private void registerItemAdapter(ItemRegistry group, File carrier, ItemDefinition metadataItem,
            Set<ItemDefinition> subscriptionItems, Set<ItemDefinition> providerLinks) throws InitException, LoadException {

        boolean explicitSubscriptionProvider = FlagReader.isMetadataFlag(metadataItem.flagValue);

        FileWatcher watcher;
        FileWatcher extraWatcher;
        if (explicitSubscriptionProvider) {
            watcher = new FileWatcher(metadataItem.name + decodeString(-32593, -3901), libraryWatcher);
            extraWatcher = new FileWatcher(metadataItem.name + decodeString(-32601, 9921), systemLoaderWatcher);
        }
        else {
            if (remoteEnabled) {
                watcher = new FileWatcher(metadataItem.name + decodeString(-32594, -12167), remoteWatcher);
            }
            else {
                // Without remote mode there is no parent watcher for an unflagged item, so loading
                // stops.
                throw new LoadException(decodeString(-32613, 15583));
            }
            extraWatcher = null;
        }

        try {
            // Each carrier directory is watched before any resources are copied through that
            // watcher.
            watcher.watchDirectory(carrier);
            if (extraWatcher != null) {
                extraWatcher.watchDirectory(carrier);
            }

            // With ConfigHelper enabled the metadata item becomes an ItemListener; otherwise it
            // becomes a MetadataListener.
            if (ConfigHelper.isEnabled()) {
                addMetadataItem(group, carrier, watcher, extraWatcher, metadataItem);
            }
            else {
                addSubscriptionAdapter(group, carrier, watcher, extraWatcher, metadataItem);
            }
            for(ItemDefinition subscriptionItem : subscriptionItems) {
                addSubscriptionProvider(group, carrier, watcher, extraWatcher, subscriptionItem);
            }
            for(ItemDefinition link : providerLinks) {
                linkDataProvider(group, link);
            }
        } catch (MalformedURLException e) {
            logger.error(decodeString(-32625, 359) + metadataItem.name, e);
            throw new LoadException(decodeString(-32600, 10532) + metadataItem.name);
        }

        if (ConfigHelper.isEnabled()) {
            ProviderPair providerPair = dataProviders.get(subscriptionAdapterName);
            String defaultProviderName = remoteAdapterName;
            // Holds because loadDataAdapter ran under the same ConfigHelper condition earlier in
            // load().
            assert providerPair != null;
            // A link or item already stored under this name (for example, a link whose own name
            // equals remoteAdapterName) would clash with the shared pair, so it is rejected.
            if (group.getGroup().containsKey(defaultProviderName)) {
                throw new InitException(decodeString(-32633, -23580)
                        + defaultProviderName + decodeString(-32639, -26074));
            }
            group.putPair(defaultProviderName, providerPair);
        }
    }

    /**
     * Builds one standalone provider pair from an extra XML element. It watches the configuration
     * file's parent folder with a watcher chained to remoteWatcher, copies the metadata resources
     * and then the subscription resources, and creates the listeners against the shared
     * LoadContext. Neither listener gets an extra watcher.
     */
    private ProviderPair createProviderPair(LoadContext loadContext, File carrier, ItemDefinition metadataItem,
            ItemDefinition subscriptionItem) throws InitException, MalformedURLException {
        assert remoteEnabled;
        FileWatcher watcher = new FileWatcher(subscriptionItem.name + decodeString(-32626, 26362), remoteWatcher);
        // Here the carrier is the configuration file itself, so its parent folder is taken;
        // registerItemAdapter instead receives the folder directly.
        File carrierFolder = carrier.getParentFile();
        watcher.watchDirectory(carrierFolder);
        ResourceCopier.copy(metadataItem.resourcePath, carrierFolder, watcher);

        assert metadataItem.name == null;
        // The metadata item has no name of its own, so a copy is made under the subscription's
        // name with the same flag and resource path.
        ItemDefinition dupMetadataItem = new ItemDefinition(subscriptionItem.name, metadataItem.flagValue, metadataItem.resourcePath);
        MetadataListener metadataListener = new MetadataListener(this, dupMetadataItem, carrierFolder, watcher, null, loadContext);

        ResourceCopier.copy(subscriptionItem.resourcePath, carrierFolder, watcher);

        // The name is unqualified, unlike addSubscriptionProvider, which qualifies it with the
        // group name.
        DataItemName dataName = DataItemName.ofName(subscriptionItem.name);
        DataListener dataListener = new DataListener(this, subscriptionItem, dataName, carrierFolder, watcher, null, loadContext);

        return new ProviderPair(dataListener, metadataListener, dataName);
    }

    /**
     * Copies the item's resources through the main watcher and, when present, the extra watcher,
     * then registers a MetadataListener built on the group's context under the item's identity.
     */
    private void addSubscriptionAdapter(ItemRegistry group, File carrier, FileWatcher watcher, FileWatcher extraWatcher,
            ItemDefinition item) throws InitException, MalformedURLException {
        ResourceCopier.copy(item.resourcePath, carrier, watcher);
        if (extraWatcher != null) {
            ResourceCopier.copy(item.resourcePath, carrier, extraWatcher);
        }
        ItemIdentity metadataId = ItemIdentity.of(item.name);
        MetadataListener listener = new MetadataListener(this, item, carrier, watcher, extraWatcher, group.getContext());
        group.addItem(listener, metadataId);
    }

    /**
     * Registers one subscription provider in the group after copying its resources through each
     * available watcher.
     */
    private void addSubscriptionProvider(ItemRegistry group, File carrier, FileWatcher watcher, FileWatcher extraWatcher,
            ItemDefinition item) throws InitException, MalformedURLException {
        ResourceCopier.copy(item.resourcePath, carrier, watcher);
        if (extraWatcher != null) {
            ResourceCopier.copy(item.resourcePath, carrier, extraWatcher);
        }

        // Qualified by the group, so provider P in group G is registered as DataItemName.of("G",
        // "P") and cannot clash with a P in another group.
        DataItemName dataName = DataItemName.of(group.getName(), item.name);
        // This listener takes the registry's getLoaderContext(), while the metadata listeners use
        // getContext().
        DataListener listener = new DataListener(this, item, dataName, carrier, watcher, extraWatcher, group.getLoaderContext());
        group.addDataListener(listener, dataName);
    }

    /**
     * Resources are copied only through the main watcher, although the extra watcher is still
     * handed to the ItemListener.
     */
    private void addMetadataItem(ItemRegistry group, File carrier, FileWatcher watcher, FileWatcher extraWatcher,
            ItemDefinition item) throws InitException, MalformedURLException {
        ResourceCopier.copy(item.resourcePath, carrier, watcher);
        ItemIdentity metadataId = ItemIdentity.of(item.name);
        ItemListener listener = new ItemListener(this, item, carrier, watcher, extraWatcher, group.getContext());
        group.addItem(listener, metadataId);
    }

    private void linkDataProvider(ItemRegistry group, ItemDefinition item) throws InitException {
        // The cast is valid because providerLinks is non-empty only when configSource is an
        // XmlConfigSource.
        XmlConfigSource xmlConfigSource = (XmlConfigSource) configSource;
        String providerName = xmlConfigSource.resolveAdapterName(item);

        // The target must already be in dataProviders, either from loadDataAdapter or from the
        // extra XML files loaded earlier in load().
        if(!dataProviders.containsKey(providerName)) {
            throw new InitException(decodeString(-32617, -9658) + providerName);
        }

        logger.debug(decodeString(-32597, -10090) + item.name + decodeString(-32610, 19339) + providerName);

        ProviderPair providerPair = dataProviders.get(providerName);
        // The existing pair object is shared, and it is stored under the link's own name rather
        // than under providerName.
        group.putPair(item.name, providerPair);
    }

    /**
     * Gives package code the live provider map; changes made through it affect this loader.
     */
    static Map<String, ProviderPair> providersOf(ProviderSetLoader loader) {
        return loader.dataProviders;
    }

    // Decodes a stored string on first use and caches the result.
    private static String decodeString(int id, int seed) {
        // Maps the caller's id to a table slot: for example, -32632 has low 16 bits 0x8088, XORed
        // with 0x80BD gives 0x0035, which is index 53.
        int index = (id ^ 0xffff80bd) & 0xffff;
        // An unfilled slot yields an empty string, and nothing is cached for it.
        if (encodedStrings[index] == null) {
            return "";
        }
        if (decodedStrings[index] == null) {
            char[] cs = encodedStrings[index].toCharArray();
            int shift;
            // The shift comes from the low byte of the first stored character before any decoding,
            // so every character of the entry, including the first, depends on it.
            switch (cs[0] & 0xff) {
                case 0: shift = 125; break;
                case 1: shift = 60; break;
                case 2: shift = 151; break;
                case 3: shift = 131; break;
                case 4: shift = 249; break;
                case 5: shift = 184; break;
                case 6: shift = 127; break;
                case 7: shift = 105; break;
                case 8: shift = 36; break;
                case 9: shift = 58; break;
                case 10: shift = 242; break;
                case 11: shift = 180; break;
                case 12: shift = 31; break;
                case 13: shift = 80; break;
                case 14: shift = 212; break;
                case 15: shift = 245; break;
                case 16: shift = 138; break;
                case 17: shift = 122; break;
                case 18: shift = 145; break;
                case 19: shift = 119; break;
                case 20: shift = 152; break;
                case 21: shift = 47; break;
                case 22: shift = 202; break;
                case 23: shift = 21; break;
                case 24: shift = 18; break;
                case 25: shift = 40; break;
                case 26: shift = 186; break;
                case 27: shift = 198; break;
                case 28: shift = 61; break;
                case 29: shift = 209; break;
                case 30: shift = 67; break;
                case 31: shift = 32; break;
                case 32: shift = 49; break;
                case 33: shift = 223; break;
                case 34: shift = 42; break;
                case 35: shift = 135; break;
                case 36: shift = 246; break;
                case 37: shift = 182; break;
                case 38: shift = 7; break;
                case 39: shift = 232; break;
                case 40: shift = 197; break;
                case 41: shift = 169; break;
                case 42: shift = 71; break;
                case 43: shift = 165; break;
                case 44: shift = 90; break;
                case 45: shift = 99; break;
                case 46: shift = 123; break;
                case 47: shift = 9; break;
                case 48: shift = 88; break;
                case 49: shift = 29; break;
                case 50: shift = 147; break;
                case 51: shift = 82; break;
                case 52: shift = 208; break;
                case 53: shift = 231; break;
                case 54: shift = 118; break;
                case 55: shift = 244; break;
                case 56: shift = 219; break;
                case 57: shift = 161; break;
                case 58: shift = 17; break;
                case 59: shift = 27; break;
                case 60: shift = 175; break;
                case 61: shift = 179; break;
                case 62: shift = 44; break;
                case 63: shift = 234; break;
                case 64: shift = 196; break;
                case 65: shift = 170; break;
                case 66: shift = 86; break;
                case 67: shift = 104; break;
                case 68: shift = 211; break;
                case 69: shift = 63; break;
                case 70: shift = 155; break;
                case 71: shift = 137; break;
                case 72: shift = 207; break;
                case 73: shift = 189; break;
                case 74: shift = 166; break;
                case 75: shift = 154; break;
                case 76: shift = 240; break;
                case 77: shift = 76; break;
                case 78: shift = 28; break;
                case 79: shift = 181; break;
                case 80: shift = 157; break;
                case 81: shift = 33; break;
                case 82: shift = 188; break;
                case 83: shift = 68; break;
                case 84: shift = 218; break;
                case 85: shift = 56; break;
                case 86: shift = 3; break;
                case 87: shift = 148; break;
                case 88: shift = 43; break;
                case 89: shift = 248; break;
                case 90: shift = 167; break;
                case 91: shift = 74; break;
                case 92: shift = 177; break;
                case 93: shift = 153; break;
                case 94: shift = 92; break;
                case 95: shift = 98; break;
                case 96: shift = 176; break;
                case 97: shift = 100; break;
                case 98: shift = 178; break;
                case 99: shift = 112; break;
                case 100: shift = 241; break;
                case 101: shift = 238; break;
                case 102: shift = 114; break;
                case 103: shift = 168; break;
                case 104: shift = 134; break;
                case 105: shift = 200; break;
                case 106: shift = 72; break;
                case 107: shift = 255; break;
                case 108: shift = 45; break;
                case 109: shift = 124; break;
                case 110: shift = 132; break;
                case 111: shift = 228; break;
                case 112: shift = 129; break;
                case 113: shift = 172; break;
                case 114: shift = 113; break;
                case 115: shift = 236; break;
                case 116: shift = 205; break;
                case 117: shift = 149; break;
                case 118: shift = 225; break;
                case 119: shift = 53; break;
                case 120: shift = 57; break;
                case 121: shift = 120; break;
                case 122: shift = 10; break;
                case 123: shift = 85; break;
                case 124: shift = 37; break;
                case 125: shift = 78; break;
                case 126: shift = 121; break;
                case 127: shift = 136; break;
                case 128: shift = 96; break;
                case 129: shift = 91; break;
                case 130: shift = 140; break;
                case 131: shift = 139; break;
                case 132: shift = 73; break;
                case 133: shift = 217; break;
                case 134: shift = 221; break;
                case 135: shift = 95; break;
                case 136: shift = 133; break;
                case 137: shift = 164; break;
                case 138: shift = 24; break;
                case 139: shift = 103; break;
                case 140: shift = 130; break;
                case 141: shift = 141; break;
                case 142: shift = 25; break;
                case 143: shift = 11; break;
                case 144: shift = 6; break;
                case 145: shift = 8; break;
                case 146: shift = 199; break;
                case 147: shift = 19; break;
                case 148: shift = 159; break;
                case 149: shift = 35; break;
                case 150: shift = 128; break;
                case 151: shift = 55; break;
                case 152: shift = 227; break;
                case 153: shift = 15; break;
                case 154: shift = 0; break;
                case 155: shift = 75; break;
                case 156: shift = 192; break;
                case 157: shift = 126; break;
                case 158: shift = 254; break;
                case 159: shift = 158; break;
                case 160: shift = 220; break;
                case 161: shift = 5; break;
                case 162: shift = 195; break;
                case 163: shift = 101; break;
                case 164: shift = 48; break;
                case 165: shift = 116; break;
                case 166: shift = 87; break;
                case 167: shift = 194; break;
                case 168: shift = 174; break;
                case 169: shift = 14; break;
                case 170: shift = 1; break;
                case 171: shift = 206; break;
                case 172: shift = 110; break;
                case 173: shift = 12; break;
                case 174: shift = 70; break;
                case 175: shift = 185; break;
                case 176: shift = 193; break;
                case 177: shift = 34; break;
                case 178: shift = 190; break;
                case 179: shift = 171; break;
                case 180: shift = 69; break;
                case 181: shift = 52; break;
                case 182: shift = 41; break;
                case 183: shift = 243; break;
                case 184: shift = 22; break;
                case 185: shift = 235; break;
                case 186: shift = 81; break;
                case 187: shift = 38; break;
                case 188: shift = 160; break;
                case 189: shift = 215; break;
                case 190: shift = 233; break;
                case 191: shift = 247; break;
                case 192: shift = 226; break;
                case 193: shift = 224; break;
                case 194: shift = 79; break;
                case 195: shift = 183; break;
                case 196: shift = 50; break;
                case 197: shift = 66; break;
                case 198: shift = 89; break;
                case 199: shift = 142; break;
                case 200: shift = 201; break;
                case 201: shift = 23; break;
                case 202: shift = 16; break;
                case 203: shift = 65; break;
                case 204: shift = 51; break;
                case 205: shift = 84; break;
                case 206: shift = 230; break;
                case 207: shift = 106; break;
                case 208: shift = 54; break;
                case 209: shift = 77; break;
                case 210: shift = 83; break;
                case 211: shift = 59; break;
                case 212: shift = 250; break;
                case 213: shift = 143; break;
                case 214: shift = 204; break;
                case 215: shift = 239; break;
                case 216: shift = 229; break;
                case 217: shift = 102; break;
                case 218: shift = 107; break;
                case 219: shift = 4; break;
                case 220: shift = 253; break;
                case 221: shift = 156; break;
                case 222: shift = 162; break;
                case 223: shift = 108; break;
                case 224: shift = 237; break;
                case 225: shift = 203; break;
                case 226: shift = 46; break;
                case 227: shift = 150; break;
                case 228: shift = 213; break;
                case 229: shift = 210; break;
                case 230: shift = 163; break;
                case 231: shift = 13; break;
                case 232: shift = 39; break;
                case 233: shift = 109; break;
                case 234: shift = 20; break;
                case 235: shift = 94; break;
                case 236: shift = 97; break;
                case 237: shift = 111; break;
                case 238: shift = 214; break;
                case 239: shift = 26; break;
                case 240: shift = 252; break;
                case 241: shift = 173; break;
                case 242: shift = 62; break;
                case 243: shift = 222; break;
                case 244: shift = 191; break;
                case 245: shift = 2; break;
                case 246: shift = 93; break;
                case 247: shift = 251; break;
                case 248: shift = 144; break;
                case 249: shift = 64; break;
                case 250: shift = 146; break;
                case 251: shift = 30; break;
                case 252: shift = 216; break;
                case 253: shift = 117; break;
                case 254: shift = 115; break;
                default: shift = 187; break;
            }
            // Splits the low 16 bits of the seed into two byte keys, each reduced by the shift and
            // wrapped into 0..255. For example, seed -15816 gives 0xC238, so the even byte is 56
            // and the odd byte is 194; with a shift of 60 the keys become 252 and 134.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys. After each character, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded character, so each
            // output depends on every earlier output of the same parity.
            for (int i = 0; i < cs.length; i++) {
                if (i % 2 == 0) {
                    cs[i] = (char) (cs[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cs[i]) & 0xff;
                } else {
                    cs[i] = (char) (cs[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cs[i]) & 0xff;
                }
            }
            // Stored interned, so later calls for the same slot return the same instance without
            // decoding again.
            decodedStrings[index] = new String(cs).intern();
        }
        return decodedStrings[index];
    }

}
