/*
 * Represents one client's table subscription: the update mode parsed from the request, the data
 * and schema adapters, a ResponseWriter per item, and a 1-based inclusive window
 * firstItem..lastItem over those items. A request normally goes through the first constructor,
 * then addItems to resolve items and fields through the session's MetadataProvider and run its
 * permission checks. After that, setBufferSize and setFrequency narrow per-item limits, and
 * setFirstItemIndex then setItemCount choose the window. createItemStats and toTableInfo then
 * report that window. Messages and special field names come from a static string table that
 * decrypt decodes lazily and caches.
 */
package com.soldanor.session;

import com.soldanor.metadata.DataItemName;
import com.soldanor.adapters.metadata.ItemRegistry;
import com.soldanor.adapters.metadata.ItemsConfiguration;
import com.soldanor.adapters.metadata.MetadataAccessException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.adapters.metadata.SubscribedTableInfo;
import com.soldanor.adapters.metadata.TableScope;
import com.soldanor.dispatch.Context;
import com.soldanor.init.ConfigReader;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.subscription.ErrorCodes;
import com.soldanor.subscription.ItemField;
import com.soldanor.subscription.errors.FieldNotFoundException;
import com.soldanor.subscription.errors.PermissionException;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.subscription.errors.SubscriptionException;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.subscription.SubscriptionListener;
import com.soldanor.util.AsciiString;
import com.soldanor.util.InconsistencyException;
import com.soldanor.util.StringInterner;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.util.buffer.Selector;
import com.soldanor.init.Logger;
import com.soldanor.scheduling.TaskContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ItemSubscription
{
    /**
     * Asserted non-null by both request constructors; clearReferences sets it to null, so
     * addItems, setBufferSize's callers and toTableInfo, which dereference it, must run before
     * that.
     */
    private AsciiString dataAdapter;
    /**
     * Null after every constructor, including the copy constructor; toTableInfo and isSameGroup
     * dereference it, so setListener must come first.
     */
    private SubscriptionListener listener;
    private AsciiString schemaAdapter;
    /**
     * Slot i holds item number i + 1 in the order the item list was given. It stays null after the
     * first constructor until addItems fills it.
     */
    private ResponseWriter[] itemEntries;
    /**
     * Covers only the current window, one monitor per windowed item; null until createItemStats
     * runs.
     */
    private ItemMonitor[] itemStats;
    private final Selector selector;
    private final int groupId;
    private final DataItemName config;
    private final Mode mode;
    private final AsciiString commandSchema;
    /**
     * -1 means no key position was declared; hasKeyPosition tests for a value of 0 or more.
     */
    private int keyPosition;
    private boolean snapshot;
    /**
     * firstItem and lastItem bound a 1-based inclusive window over itemEntries, so the count is
     * lastItem - firstItem + 1. For example, five entries with the full window give 1..5 and a
     * count of 5, and no entries give 1..0 and a count of 0.
     */
    private int firstItem;
    private int lastItem;
    /**
     * One-way flag: setActive can raise it but never clear it once it is true.
     */
    private boolean active;
    private boolean ready;
    private boolean flushed;
    /**
     * Positions in fieldNames of the fields matched by findCommandIndices, in ascending order;
     * null in every mode but COMMAND.
     */
    private int[] commandIndices;
    private ItemContext context;
    private String[] fieldNames;

    /**
     * Parallel 58-slot arrays: encodedStrings is filled once at class load, and decodedStrings
     * caches each entry the first time decrypt decodes it.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    /**
     * Read once when the class loads and final afterwards. The two interning switches can be true
     * only when debugEnabled is also true, because each is combined with it by &&.
     */
    private static final boolean debugEnabled;
    private static final boolean internItems;
    private static final StringInterner itemInterner;
    private static final boolean internNames;
    private static final StringInterner fieldInterner;

    /**
     * Runs once per class load, so every decrypt call made below it, and in any instance, sees the
     * finished encodedStrings and decodedStrings arrays.
     */
    static
    {
        // Unpacks the encoded string table: each chunk is prefixed by its length
        String[] strings = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 45;
        int position = -1;
        int key = 7;
        boolean lastBlock = false;
        while (packedLength > 0)
        {
            // position starts at -1 and is bumped before each substring, which steps over the
            // one-character length prefix that sits ahead of every chunk after the first.
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            strings[count++] = unpack(chunk, key);
            position += chunkLength;
            if (position < packedLength)
            {
                // The numeric value of the prefix character becomes the length of the next chunk;
                // the loop then reads the chunk right after it.
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first block runs out, the loop switches once to a second block with its own
            // initial chunk length of 7 and key of 21; lastBlock makes the next exhaustion end the
            // loop instead of switching again.
            if (lastBlock)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            position = -1;
            key = 21;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[58];

        // Each flag is fetched through ConfigReader with a name from the decoded table; the two
        // interning flags are not queried at all when debugEnabled is false, because &&
        // short-circuits.
        debugEnabled = ConfigReader.getFlag(decrypt(-12034, 5220), "", true);
        internItems = debugEnabled
                && ConfigReader.getFlag(decrypt(-12044, 6378), "", true);
        itemInterner = new StringInterner();
        internNames = debugEnabled
                && ConfigReader.getFlag(decrypt(-12059, -7198), "", true);
        fieldInterner = new StringInterner();
    }

    /**
     * Request constructor: it sets only the mode, adapters, selector and activity. itemEntries,
     * fieldNames and commandIndices stay null, so addItems must run before anything reads them.
     */
    public ItemSubscription(int group, String filter, AsciiString srMode,
            AsciiString da, AsciiString schema, AsciiString cmdSchema,
            DataItemName config)
            throws RequestException
    {
        this.groupId = group;
        // filter must be non-null; an empty filter means no selector, and callers of getSelector
        // get null.
        if (filter.length() > 0)
        {
            this.selector = new Selector(filter);
        }
        else
        {
            this.selector = null;
        }
        assert (da != null);
        this.dataAdapter = da;
        this.listener = null;
        this.itemStats = null;

        this.schemaAdapter = schema;
        this.keyPosition = -1;
        this.snapshot = false;
        this.commandSchema = cmdSchema;
        this.ready = false;
        this.context = null;
        // srMode is tested against RAW, MERGE, DISTINCT and COMMAND in that order, and the first
        // match wins. Any other value ends the constructor with a RequestException.
        if (srMode.matches(Mode.RAW.toString()))
        {
            this.mode = Mode.RAW;
        }
        else if (srMode.matches(Mode.MERGE.toString()))
        {
            this.mode = Mode.MERGE;
        }
        else if (srMode.matches(Mode.DISTINCT.toString()))
        {
            this.mode = Mode.DISTINCT;
        }
        else if (srMode.matches(Mode.COMMAND.toString()))
        {
            this.mode = Mode.COMMAND;
        }
        else
        {
            // Only the first 20 characters of the unknown mode go into the message, which keeps it
            // bounded for arbitrarily long input.
            throw new RequestException(decrypt(-12079, -27758) + srMode.truncate(20));
        }
        this.config = config;
        // The registry must already know this config (asserted); the subscription starts with that
        // configuration's activity state.
        ItemsConfiguration items = ItemRegistry.getInstance().lookup(config);
        assert (items != null);
        this.active = items.isActive();
    }

    /**
     * Builds a subscription from items and schema fields that are already resolved, with no
     * metadata or permission checks. bufferSizes and minTimes are read at the same index as items,
     * so each needs at least items.length entries.
     */
    public ItemSubscription(int group, String filter, AsciiString srMode,
            AsciiString schema, String[] schemaFields, AsciiString da,
            String[] items, int[] bufferSizes, long[] minTimes,
            AsciiString cmdSchema, DataItemName config)
            throws RequestException, InconsistencyException
    {
        this.groupId = group;
        if (filter.length() > 0)
        {
            this.selector = new Selector(filter);
        }
        else
        {
            this.selector = null;
        }
        assert (da != null);
        this.dataAdapter = da;
        this.listener = null;
        this.itemStats = null;

        this.schemaAdapter = schema;
        this.keyPosition = -1;
        this.commandSchema = cmdSchema;
        this.ready = false;
        this.context = null;
        if (srMode.matches(Mode.RAW.toString()))
        {
            this.mode = Mode.RAW;
        }
        else if (srMode.matches(Mode.MERGE.toString()))
        {
            this.mode = Mode.MERGE;
        }
        else if (srMode.matches(Mode.DISTINCT.toString()))
        {
            this.mode = Mode.DISTINCT;
        }
        else if (srMode.matches(Mode.COMMAND.toString()))
        {
            this.mode = Mode.COMMAND;
        }
        else
        {
            throw new RequestException(decrypt(-12074, 16022) + srMode.truncate(20));
        }
        this.config = config;
        ItemsConfiguration items_config = ItemRegistry.getInstance().lookup(config);
        assert (items_config != null);
        this.active = items_config.isActive();
        // A null item list or a null schema is treated as empty rather than rejected.
        if (items == null)
        {
            items = new String[0];
        }

        if (schemaFields == null)
        {
            schemaFields = new String[0];
        }
        // A single null field name rejects the whole schema; the message carries at most 1000
        // characters of the schema adapter name, which may itself be null.
        for (int i = 0; i < schemaFields.length; i++)
        {
            if (schemaFields[i] == null)
            {
                throw new InconsistencyException(decrypt(-12060, 10486)
                        + AsciiString.truncateNullable(schema, 1000), false);
            }
        }
        // If either list is empty, both are cleared, so the subscription ends up with no items and
        // no fields. The parallel arrays are then never read.
        if (schemaFields.length == 0 || items.length == 0)
        {
            schemaFields = new String[0];
            items = new String[0];
        }
        this.fieldNames = schemaFields;
        if (this.mode == Mode.COMMAND)
        {
            this.commandIndices = findCommandIndices(schemaFields);
        }
        else
        {
            this.commandIndices = null;
        }
        this.itemEntries = new ResponseWriter[items.length];
        for (int i = 0; i < items.length; i++)
        {
            String item = items[i];
            this.itemEntries[i] = new ResponseWriter(item,
                    this.config, false, this);
            this.itemEntries[i].setBufferSize(bufferSizes[i]);
            // The long minimum interval is narrowed to int by the cast before it is stored.
            this.itemEntries[i].setMinInterval((int)minTimes[i]);
        }
        // The window starts out covering every item: 1..items.length.
        this.firstItem = 1;
        this.lastItem = this.itemEntries.length;
    }

    /**
     * Copies the settings and gives each item a new ResponseWriter bound to the copy. The
     * selector, commandIndices and fieldNames arrays are shared with the source, not duplicated.
     * copy.itemEntries must be non-null, so the source must already have its items. The listener
     * and item statistics start empty again.
     */
    public ItemSubscription(ItemSubscription copy)
    {
        this.groupId = copy.groupId;
        this.selector = copy.selector;
        this.listener = null;
        this.dataAdapter = copy.dataAdapter;
        this.schemaAdapter = copy.schemaAdapter;
        this.mode = copy.mode;
        this.config = copy.config;
        this.commandSchema = copy.commandSchema;
        this.keyPosition = copy.keyPosition;
        this.snapshot = copy.snapshot;
        this.firstItem = copy.firstItem;
        this.lastItem = copy.lastItem;
        this.active = copy.active;
        this.ready = copy.ready;
        this.context = copy.context;
        this.commandIndices = copy.commandIndices;
        this.flushed = copy.flushed;
        this.fieldNames = copy.fieldNames;
        this.itemEntries = new ResponseWriter[copy.itemEntries.length];
        for (int i = 0; i < this.itemEntries.length; i++)
        {
            this.itemEntries[i] = new ResponseWriter(
                    copy.itemEntries[i], this);
        }
        this.itemStats = null;
    }

    public void verifyMatches(ItemSubscription other)
            throws InconsistencyException
    {
        // Every setting except listener, itemStats and itemEntries must match; reference fields
        // are compared with Objects.equals, and arrays element by element.
        if (this.groupId != other.groupId
            || !Objects.equals(this.dataAdapter,
                    other.dataAdapter)
            || !Objects.equals(this.schemaAdapter,
                    other.schemaAdapter)
            || this.mode != other.mode
            || !Objects.equals(this.config, other.config)
            || !Objects.equals(this.commandSchema,
                    other.commandSchema)
            || this.keyPosition != other.keyPosition
            || this.snapshot != other.snapshot
            || this.firstItem != other.firstItem
            || this.lastItem != other.lastItem
            || this.active != other.active
            || this.ready != other.ready
            || !Objects.equals(this.context, other.context)
            || !Arrays.equals(this.commandIndices,
                    other.commandIndices)
            || this.flushed != other.flushed
            || !Arrays.equals(this.fieldNames, other.fieldNames)
        )
        {
            throw new InconsistencyException(decrypt(-12064, -15725), true);
        }
        // Item arrays count as matching when they are the same array, or when one is null and the
        // other empty.
        if (this.itemEntries == other.itemEntries)
        {
            return;
        }
        if (this.itemEntries == null && other.itemEntries.length == 0)
        {
            return;
        }
        if (other.itemEntries == null && this.itemEntries.length == 0)
        {
            return;
        }
        // Otherwise both arrays must exist and have equal length, and each pair of entries is
        // checked in turn by ResponseWriter.verifyMatches, which can throw on its own.
        if (this.itemEntries == null || other.itemEntries == null
            || this.itemEntries.length != other.itemEntries.length)
        {
            throw new InconsistencyException(decrypt(-12035, 6721), true);
        }
        for (int i = 0; i < this.itemEntries.length; i++)
        {
            this.itemEntries[i].verifyMatches(other.itemEntries[i]);
        }
    }

    /**
     * Collects, in ascending order, every position whose field name equals either of two names
     * from the string table. A name that appears twice contributes both positions, and a schema
     * with neither name gives an empty array.
     */
    private static int[] findCommandIndices(String[] schemaFields)
    {
        ArrayList<Integer> idxs = new ArrayList<>();
        for (int i = 0; i < schemaFields.length; i++)
        {
            if (decrypt(-12071, 26511).equals(schemaFields[i]))
            {
                idxs.add(Integer.valueOf(i));
            }
            if (decrypt(-12043, -27993).equals(schemaFields[i]))
            {
                idxs.add(Integer.valueOf(i));
            }
        }
        final int[] commandIndices = new int[idxs.size()];
        for (int i = 0; i < commandIndices.length; i++)
        {
            commandIndices[i] = idxs.get(i).intValue();
        }
        return commandIndices;
    }

    /**
     * Always false outside COMMAND mode, because commandIndices is null there.
     */
    public boolean containsCommandIndex(int index)
    {
        if (this.commandIndices == null)
        {
            return false;
        }
        for (int i : this.commandIndices)
        {
            if (index == i)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches only among the command field positions and returns the first one whose name
     * matches; any other field, or any mode but COMMAND, gives -1.
     */
    private int indexOfField(String name)
    {
        if (this.commandIndices == null)
        {
            return -1;
        }
        for (int i : this.commandIndices)
        {
            if (name.equals(this.fieldNames[i]))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops the adapter names; later calls that dereference dataAdapter, such as addItems or
     * toTableInfo, would then fail.
     */
    public void clearReferences()
    {
        schemaAdapter = null;
        dataAdapter = null;
    }

    public TableInfo toTableInfo(boolean withStats, TableScope scope,
            TaskContext executor)
    {
        // Entry j of the result is itemEntries[firstItem - 1 + j]; for example, window 2..4 copies
        // the names of slots 1, 2 and 3.
        String[] items = new String[getItemCount()];
        for (int i = firstItem - 1, j = 0; j < items.length; i++, j++)
        {
            items[j] = itemEntries[i].getItem().name;
        }
        SubscriptionStatistics[] stats = null;
        if (withStats)
        {
            // stats stays null unless withStats is set. When monitors exist they must cover the
            // same window (asserted) and are converted one by one; otherwise every slot shares a
            // single all-zero statistics object.
            stats = new SubscriptionStatistics[getItemCount()];
            if (this.itemStats != null)
            {
                ItemMonitor[] internal = getItemStats();
                assert (internal.length == stats.length);
                for (int i = 0; i < stats.length; i++)
                {
                    ItemStatistics si = internal[i].getStatistics();
                    stats[i] = new SubscriptionStatistics(si.getUpdateCount(),
                            si.getLostCount(), si.getFilteredCount());
                }
            }
            else
            {
                SubscriptionStatistics tStats = new SubscriptionStatistics(
                0L, 0L, 0L);
                for (int i = 0; i < stats.length; i++)
                {
                    stats[i] = tStats;
                }
            }
        }

        // listener must already be set, because the session is taken from it.
        SubscribedTableInfo table = new SubscribedTableInfo(listener.getSession(),
                this.mode, this.dataAdapter.asString(), this.config.name,
                AsciiString.toNullableString(this.schemaAdapter), firstItem, lastItem,
                AsciiString.toNullableString(this.commandSchema),
                items, stats, scope, executor);
        return table;
    }

    public void setListener(final SubscriptionListener listener)
    {
        this.listener = listener;
    }

    public void addItems(ClientSession session, String subKey, boolean isUniversal, Logger logger)
            throws SubscriptionException, PermissionException, InconsistencyException, ProtocolException,
            MetadataAccessException
    {
        String[] items;
        // RAW subscriptions need the session's raw-mode permission unless isUniversal is set; the
        // other modes skip this check.
        if (this.mode == Mode.RAW && !isUniversal)
        {
            if (!session.isRawModeAllowed())
            {
                throw new PermissionException(decrypt(-12086, -22722),
                        ErrorCodes.RAW_MODE_NOT_ALLOWED);
            }
        }
        MetadataProvider metadata = session.getMetadataProvider();

        if (logger.isDebugEnabled())
        {
            logger.debug(decrypt(-12067, -1866) + this.dataAdapter.truncate(1000));
            logger.debug(decrypt(-12042, -4539) + AsciiString.truncateNullable(this.schemaAdapter, 1000));
        }
        try
        {
            // An ItemsException from the item lookup becomes ITEMS_NOT_AVAILABLE, with at most 100
            // characters of the adapter name logged. A null result means no items.
            items = metadata.getItems(session.getUser(), subKey, this.dataAdapter.asString(),
                    this.config.name);
            if (items == null)
            {
                items = new String[0];
            }
        } catch (ItemsException e)
        {
            String adapterName = this.dataAdapter.truncate(100).toString();
            logger.error(decrypt(-12072, 29468)
                        + adapterName + decrypt(-12066, 4642) + e.getMessage());
            throw new SubscriptionException(e.getMessage(), ErrorCodes.ITEMS_NOT_AVAILABLE);
        }
        // One null item name rejects the whole list as an inconsistency rather than a subscription
        // error.
        for (int i = 0; i < items.length; i++)
        {
            if (items[i] == null)
            {
                throw new InconsistencyException(decrypt(-12082, 17211)
                        + this.dataAdapter.truncate(1000),
                        false);
            }
        }
        try
        {
            // fieldNames is replaced here, before the later item checks. An ItemsException maps to
            // ITEMS_REJECTED_FOR_SCHEMA and a SchemaException to SCHEMA_NOT_AVAILABLE, so the
            // client can tell which lookup failed.
            this.fieldNames = metadata.getSchema(session.getUser(), subKey,
                    this.dataAdapter.asString(), this.config.name,
                    AsciiString.toNullableString(this.schemaAdapter));
            if (this.fieldNames == null)
            {
                this.fieldNames = new String[0];
            }
        } catch (ItemsException e)
        {
            String adapterName = this.dataAdapter.truncate(100).toString();
            logger.error(decrypt(-12081, 24675)
                        + adapterName + decrypt(-12078, 3184) + e.getMessage());
            throw new SubscriptionException(e.getMessage(), ErrorCodes.ITEMS_REJECTED_FOR_SCHEMA);
        } catch (SchemaException e)
        {
            String schemaName = AsciiString.truncateNullable(this.schemaAdapter, 100);
            logger.error(decrypt(-12069, -23523)
                        + schemaName + decrypt(-12057, -3973)
                        + e.getMessage());
            throw new SubscriptionException(e.getMessage(), ErrorCodes.SCHEMA_NOT_AVAILABLE);
        }
        for (int i = 0; i < this.fieldNames.length; i++)
        {
            if (this.fieldNames[i] == null)
            {
                throw new InconsistencyException(decrypt(-12092, 16996)
                        + AsciiString.truncateNullable(this.schemaAdapter, 1000),
                        false);
            }
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(decrypt(-12084, 26141) + Arrays.toString(items));
            logger.debug(decrypt(-12037, 18281) + Arrays.toString(this.fieldNames));
        }
        // Same rule as the array constructor: if either list is empty, both become empty.
        if (this.fieldNames.length == 0 || items.length == 0)
        {
            this.fieldNames = new String[0];
            items = new String[0];
        }
        if (this.mode == Mode.COMMAND)
        {
            this.commandIndices = findCommandIndices(this.fieldNames);
        }
        else
        {
            this.commandIndices = null;
        }
        this.itemEntries = new ResponseWriter[items.length];
        for (int i = 0; i < items.length; i++)
        {
            String item = items[i];

            // Each item has to pass three gates in order: the mode allowed by the local Context,
            // the mode allowed by the metadata provider, and, when a command schema was given,
            // that schema. The first refusal throws and stops the loop.
            if (!Context.getInstance().isModeAllowed(item, this.config, this.mode))
            {
                throw new SubscriptionException(decrypt(-12083, -7235) + this.mode
                        + decrypt(-12033, -7028) + item,
                        ErrorCodes.MODE_NOT_ALLOWED);
            }

            if (!metadata.isModeAllowed(session.getUser(), item, this.config.name, this.mode))
            {
                throw new SubscriptionException(decrypt(-12041, 26301) + this.mode
                        + decrypt(-12039, 1124) + item
                        + decrypt(-12061, 29522),
                        ErrorCodes.MODE_NOT_ALLOWED);
            }

            if (this.commandSchema != null
                && !metadata.isCommandSchemaAllowed(session.getUser(), item, this.config.name,
                        this.commandSchema.asString()))
            {
                throw new SubscriptionException(
                        decrypt(-12090, -10977) + item,
                        ErrorCodes.COMMAND_SCHEMA_NOT_ALLOWED);
            }
            // The metadata provider decides per item whether filtering is on, and that choice is
            // fixed into the item's writer.
            boolean filtering = metadata.isFilteringEnabled(session.getUser(), item, this.config.name);
            this.itemEntries[i] = new ResponseWriter(item, this.config,
                    filtering, this);
        }
        this.firstItem = 1;
        this.lastItem = this.itemEntries.length;
    }

    /**
     * Sets the key position whenever one is declared. A declared size is merged with each item's
     * allowed size from the metadata provider, and the result is stored on that item.
     */
    public void setBufferSize(ClientSession session, Integer declaredSize,
            Integer declaredKey, Logger logger)
            throws SubscriptionException, ProtocolException,
            MetadataAccessException
    {
        assert (session != null);
        MetadataProvider metadata = session.getMetadataProvider();
        if (declaredKey != null)
        {
            this.keyPosition = declaredKey.intValue();
        }
        if (declaredSize != null)
        {
            String cid = this.config.name;
            for (int i = 0; i < this.itemEntries.length; i++)
            {
                String item = this.itemEntries[i].getItem().name;
                int allowedSize = metadata.getAllowedBufferSize(session.getUser(), item, cid);
                if (logger.isDebugEnabled())
                {
                    logger.debug(decrypt(-12087, -19571) + session.getUser()
                            + decrypt(-12046, 31103) + item
                            + decrypt(-12047, -4914) + allowedSize);
                }
                // a non-positive value means no limit on that side
                int size;
                // Worked cases: allowed 50 and declared 100 give 50; allowed 0 and declared 100
                // give 100; allowed 50 and declared -1 give 50; both non-positive give 0.
                if (allowedSize <= 0 && declaredSize.intValue() <= 0)
                {
                    size = 0;
                }
                else if (allowedSize <= 0)
                {
                    size = declaredSize.intValue();
                }
                else if (declaredSize.intValue() <= 0)
                {
                    size = allowedSize;
                }
                else
                {
                    size = Math.min(allowedSize, declaredSize.intValue());
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug(decrypt(-12091, 24925) + item
                                + decrypt(-12095, -25579) + declaredSize
                                + decrypt(-12068, 28722) + allowedSize
                                + decrypt(-12089, -20261) + size);
                }
                this.itemEntries[i].setBufferSize(size);
            }
        }
    }

    public void setFrequency(ClientSession session, Double declaredFrequency, Boolean dumpInitial, Logger logger)
            throws SubscriptionException, ProtocolException,
            MetadataAccessException
    {
        assert (session != null);
        MetadataProvider metadata = session.getMetadataProvider();
        int minTime;
        // The snapshot flag is updated first because it decides below which rule applies to the
        // requested frequency.
        if (dumpInitial != null)
        {
            this.snapshot = dumpInitial.booleanValue();
        }
        // Without a declared frequency nothing else changes, even when snapshot was just set.
        if (declaredFrequency != null)
        {
            for (int i = 0; i < this.itemEntries.length; i++)
            {
                String item = this.itemEntries[i].getItem().name;
                double maxFrequency = metadata.getAllowedMaxFrequency(session.getUser(), item,
                        this.config.name);
                if (logger.isDebugEnabled())
                {
                    logger.debug(decrypt(-12093, -18153) + session.getUser()
                                + decrypt(-12070, 1164) + item
                                + decrypt(-12062, -14002) + maxFrequency);
                }
                // With a snapshot, the metadata maximum frequency must be 0, and outside COMMAND
                // mode so must the Context's per-item maximum; otherwise the call throws. When
                // both are 0, the interval comes from the declared frequency alone.
                if (this.snapshot)
                {
                    if (maxFrequency != 0.0)
                    {
                        throw new SubscriptionException(decrypt(-12036, 32057) + item,
                                ErrorCodes.SNAPSHOT_FREQUENCY_LIMITED);
                    }
                    if (this.mode != Mode.COMMAND)
                    {
                        double rowMaxFreq = Context.getInstance().getMaxFrequency(item,
                                this.config);
                        if (rowMaxFreq != 0.0)
                        {
                            throw new SubscriptionException(decrypt(-12094, 2548) + item,
                                    ErrorCodes.ITEM_FREQUENCY_LIMITED);
                        }
                    }
                    minTime = frequencyToMillis(declaredFrequency.doubleValue());
                    if (logger.isDebugEnabled())
                    {
                        if (minTime == 0)
                        {
                            logger.debug(decrypt(-12088, 24125) + item);
                        }
                        else
                        {
                            logger.debug(decrypt(-12073, -6942) + item
                                    + decrypt(-12045, 30521) + minTime + decrypt(-12051, -288));
                        }
                    }
                }
                else if (this.mode == Mode.RAW)
                {
                    minTime = frequencyToMillis(declaredFrequency.doubleValue());
                    if (logger.isDebugEnabled())
                    {
                        if (minTime == 0)
                        {
                            logger.debug(decrypt(-12080, -5399) + item);
                        }
                        else
                        {
                            logger.debug(decrypt(-12077, 15586) + item
                                    + decrypt(-12038, 1410) + minTime + decrypt(-12085, 10780));
                        }
                    }
                }
                else
                {
                    // the longer of the requested and the allowed intervals wins
                    int maxUpdateTimeLimit = frequencyToMillis(maxFrequency);
                    // Example: declared 4 Hz gives 250 ms and allowed 2 Hz gives 500 ms, so 500 ms
                    // is used. An allowed maximum of 0 gives 0 ms and leaves the declared interval
                    // in force.
                    int maxUpdateTimeInt = frequencyToMillis(declaredFrequency.doubleValue());
                    minTime = Math.max(maxUpdateTimeInt, maxUpdateTimeLimit);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(decrypt(-12040, -4221) + item
                                    + decrypt(-12065, -8946) + maxUpdateTimeInt
                                    + decrypt(-12058, 8389) + maxUpdateTimeLimit
                                    + decrypt(-12048, -28314) + minTime
                                    + decrypt(-12085, 10780));
                    }
                }
                this.itemEntries[i].setMinInterval(minTime);
            }
        }
    }

    // Converts a frequency in Hz to a minimum interval in milliseconds; 0 means unlimited
    private static int frequencyToMillis(double frequency)
    {
        // Zero, negative and NaN frequencies all fail the > 0 test and map to 0. Example: 3 Hz
        // gives ceil(333.33) = 334 ms, and 1e-9 Hz exceeds the int range, so it is clamped to
        // Integer.MAX_VALUE.
        int minTime;
        if (!(frequency > 0.0))
        {
            minTime = 0;
        }
        else
        {
            long mins = (long)Math.ceil(1000.0 / frequency);
            if (mins >= Integer.MAX_VALUE)
            {
                minTime = Integer.MAX_VALUE;
            }
            else if (mins <= 0L)
            {
                minTime = 1;
            }
            else
            {
                minTime = (int)mins;
            }
        }
        return minTime;
    }

    public void setFirstItemIndex(int newFirstItem)
    {
        // Values below 1 are raised to 1. lastItem is left unchanged, so setItemCount should
        // follow to recompute it from the new start.
        if (newFirstItem < 1)
        {
            newFirstItem = 1;
        }
        this.firstItem = newFirstItem;
    }

    public void setItemCount(int newItemCount)
    {
        // Uses the current firstItem, so call it after setFirstItemIndex. Example: with 10 entries
        // and firstItem 4, a count of 5 gives lastItem 8, while a count of 20 is first cut to 10
        // and then capped at 10. A count of 0 gives lastItem = firstItem - 1, an empty window.
        if (newItemCount > this.itemEntries.length)
        {
            newItemCount = this.itemEntries.length;
        }
        this.lastItem = Math.min(this.firstItem + newItemCount - 1, this.itemEntries.length);
    }

    public final void setKeyPosition(int keyPos)
    {
        this.keyPosition = keyPos;
    }

    public final void setSnapshot(boolean snapshot)
    {
        this.snapshot = snapshot;
    }

    public final void setActive(boolean active)
    {
        // Once active, later calls, including setActive(false), are ignored; while inactive, the
        // flag takes whatever value is passed.
        if (this.active)
        {
            return;
        }
        this.active = active;
    }

    public final void markFlushed()
    {
        this.flushed = true;
    }

    public final void setReady(boolean ready)
    {
        // May only be called while not yet ready (asserted).
        assert (!this.ready);
        this.ready = ready;
    }

    /** Binds this subscription, at the given stage of its request, to the given item context. */
    public void bind(ClientSession session, String schemaId, ItemField.Stage stage, ItemContext c)
    {
        // A null context changes nothing; a non-null one goes through setContext and its
        // single-assignment check.
        if (c != null)
        {
            setContext(c);
        }
    }

    public void setContext(ItemContext c)
    {
        // A context can be assigned only once (asserted).
        assert (this.context == null);
        this.context = c;
    }

    public int getItemCount()
    {
        return this.lastItem - this.firstItem + 1;
    }

    public ItemMonitor[] getItemStats()
    {
        // Throws until createItemStats has built the monitors.
        if (this.itemStats == null)
        {
            throw new IllegalStateException(decrypt(-12063, -13181));
        }
        return this.itemStats;
    }

    public ItemMonitor[] createItemStats()
    {
        // Replaces any earlier monitors with one per windowed item. Each monitor gets its 1-based
        // item number: with window 3..5, slot 0 comes from itemEntries[2] with number 3.
        this.itemStats = new ItemMonitor[this.lastItem - this.firstItem + 1];
        for (int i = this.firstItem; i <= this.lastItem; i++)
        {
            int index = i - this.firstItem;
            this.itemStats[index] = this.itemEntries[i - 1].createMonitor(i);
        }
        return this.itemStats;
    }

    public final int getGroupId()
    {
        return this.groupId;
    }

    public AsciiString getDataAdapter()
    {
        return this.dataAdapter;
    }

    public ResponseWriter[] getItemEntries()
    {
        // Returns the internal array itself, so callers see later changes such as internNames
        // swapping writers.
        return this.itemEntries;
    }

    public AsciiString getSchemaAdapter()
    {
        return this.schemaAdapter;
    }

    public final Selector getSelector()
    {
        return this.selector;
    }

    public final SubscriptionListener getListener()
    {
        return this.listener;
    }

    public String[] getFieldNames()
    {
        // Returns the internal array, which the copy constructor shares between copies.
        return this.fieldNames;
    }

    public final int getPrimaryCommandFieldIndex() throws FieldNotFoundException
    {
        // Outside COMMAND mode the result is -1 without any lookup. In COMMAND mode, a missing
        // field throws PRIMARY_FIELD_MISSING instead of returning -1.
        int rc = -1;
        if (this.mode == Mode.COMMAND)
        {
            rc = indexOfField(decrypt(-12075, 25228));
            if (rc == -1)
            {
                throw new FieldNotFoundException(decrypt(-12096, -1245),
                        ErrorCodes.PRIMARY_FIELD_MISSING);
            }
        }
        return rc;
    }

    public final int getSecondaryCommandFieldIndex() throws FieldNotFoundException
    {
        // Same rule as the primary lookup, with a different name and SECONDARY_FIELD_MISSING.
        int rc = -1;
        if (this.mode == Mode.COMMAND)
        {
            rc = indexOfField(decrypt(-12052, -2487));
            if (rc == -1)
            {
                throw new FieldNotFoundException(decrypt(-12076, 20824),
                        ErrorCodes.SECONDARY_FIELD_MISSING);
            }
        }
        return rc;
    }

    public boolean isSameGroup(ItemSubscription other)
    {
        // The group ids must be equal and the listeners must be the same as judged by
        // SubscriptionListener.isSameAs; this subscription's listener must be non-null.
        if (this.groupId != other.groupId)
        {
            return false;
        }
        return this.listener.isSameAs(other.listener);
    }

    public final Mode getMode()
    {
        return this.mode;
    }

    public final AsciiString getCommandSchema()
    {
        return this.commandSchema;
    }

    public final boolean isSnapshot()
    {
        return this.snapshot;
    }

    public final boolean hasKeyPosition()
    {
        return this.keyPosition >= 0;
    }

    public final int getKeyPosition()
    {
        return this.keyPosition;
    }

    public final boolean isActive()
    {
        return this.active;
    }

    public final boolean isFlushed()
    {
        return this.flushed;
    }

    public final boolean isReady()
    {
        return this.ready;
    }

    public boolean isAwaitingItem(int index)
    {
        // False until ready. In COMMAND mode an index that is one of the command field positions
        // is excluded; in the other modes every index counts as awaited.
        if (!this.ready)
        {
            return false;
        }
        if (this.mode == Mode.COMMAND)
        {
            return !containsCommandIndex(index);
        }
        return true;
    }

    public final ItemContext getContext()
    {
        return this.context;
    }

    public final DataItemName getConfig()
    {
        return this.config;
    }

    public void releaseNames()
    {
        // Releases the same field and item names that internNames acquired, so the two calls
        // belong together while the names are unchanged in between.
        if (internNames)
        {
            for (int i = 0; i < this.fieldNames.length; i++)
            {
                fieldInterner.release(this.fieldNames[i]);
            }
        }
        if (internItems)
        {
            for (int i = 0; i < this.itemEntries.length; i++)
            {
                String prevName = this.itemEntries[i].getItem().name;
                itemInterner.release(prevName);
            }
        }
    }

    public void internNames()
    {
        // The field names are replaced in place, and copies share this array, so they see the
        // interned names as well.
        if (internNames)
        {
            for (int i = 0; i < this.fieldNames.length; i++)
            {
                this.fieldNames[i] = fieldInterner.acquire(this.fieldNames[i]);
            }
        }
        if (internItems)
        {
            for (int i = 0; i < this.itemEntries.length; i++)
            {
                // Each writer is rebuilt around the interned name, replacing the old entry in
                // itemEntries.
                String prevName = this.itemEntries[i].getItem().name;
                String name = itemInterner.acquire(prevName);
                this.itemEntries[i] = new ResponseWriter(this.itemEntries[i], name);
            }
        }
    }

    private static String unpack(String chunk, int key)
    {
        // Each character is XORed with key ^ chunkMask(index % 7), so the masks repeat every seven
        // characters. The do-while reads index 0 first, so the chunk must not be empty.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            chars[index] = (char)(chars[index] ^ (key ^ chunkMask(index % 7)));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }

    private static int chunkMask(int position)
    {
        // Positions 0 to 5 have their own masks, and position 6 falls to the default branch.
        switch (position)
        {
        case 0: return 117;
        case 1: return 70;
        case 2: return 6;
        case 3: return 2;
        case 4: return 97;
        case 5: return 32;
        default: return 42;
        }
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decrypt(int id, int salt)
    {
        // The id is XORed with a fixed constant and cut to 16 bits to give the slot; for example,
        // -12034 maps to slot 42. Ids must map into 0..57, and a slot with no encoded entry yields
        // "" without touching the cache.
        int index = (id ^ 0xffffd0d4) & 0xffff;
        if (encodedStrings[index] == null)
        {
            return "";
        }
        if (decodedStrings[index] == null)
        {
            char[] chars = encodedStrings[index].toCharArray();
            // The seed comes from the low byte of the first character before that character is
            // itself decoded. The low and high bytes of the salt's lower 16 bits start the even
            // and odd keys, each reduced by the seed and wrapped into 0..255: a byte of 100 with a
            // seed of 120 gives -20, which becomes 236.
            int seed = seedFor(chars[0] & 0xff);
            int evenKey = (salt & 0xff) - seed;
            if (evenKey < 0)
            {
                evenKey += 256;
            }
            int oddKey = ((salt & 0xffff) >>> 8) - seed;
            if (oddKey < 0)
            {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++)
            {
                // Even and odd positions use separate keys. After each character, its key is
                // rotated right by 3 within a byte and XORed with the decoded character, so every
                // output depends on the earlier characters of the same parity. For example, a key
                // of 1 rotates to 32.
                if (i % 2 == 0)
                {
                    chars[i] = (char)(chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                }
                else
                {
                    chars[i] = (char)(chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    private static int seedFor(int value)
    {
        // Maps a byte value to its seed; the input is masked to 0..255 by the caller, so the
        // default branch serves only 255.
        switch (value)
        {
        case 0: return 167;
        case 1: return 60;
        case 2: return 235;
        case 3: return 45;
        case 4: return 183;
        case 5: return 147;
        case 6: return 19;
        case 7: return 144;
        case 8: return 107;
        case 9: return 98;
        case 10: return 196;
        case 11: return 31;
        case 12: return 246;
        case 13: return 117;
        case 14: return 170;
        case 15: return 83;
        case 16: return 121;
        case 17: return 47;
        case 18: return 247;
        case 19: return 221;
        case 20: return 177;
        case 21: return 153;
        case 22: return 152;
        case 23: return 3;
        case 24: return 142;
        case 25: return 187;
        case 26: return 239;
        case 27: return 223;
        case 28: return 200;
        case 29: return 35;
        case 30: return 42;
        case 31: return 242;
        case 32: return 231;
        case 33: return 32;
        case 34: return 135;
        case 35: return 110;
        case 36: return 202;
        case 37: return 23;
        case 38: return 180;
        case 39: return 220;
        case 40: return 34;
        case 41: return 222;
        case 42: return 24;
        case 43: return 48;
        case 44: return 33;
        case 45: return 234;
        case 46: return 92;
        case 47: return 210;
        case 48: return 88;
        case 49: return 158;
        case 50: return 124;
        case 51: return 40;
        case 52: return 85;
        case 53: return 193;
        case 54: return 2;
        case 55: return 185;
        case 56: return 8;
        case 57: return 230;
        case 58: return 114;
        case 59: return 58;
        case 60: return 9;
        case 61: return 63;
        case 62: return 151;
        case 63: return 190;
        case 64: return 178;
        case 65: return 250;
        case 66: return 253;
        case 67: return 148;
        case 68: return 243;
        case 69: return 127;
        case 70: return 227;
        case 71: return 207;
        case 72: return 18;
        case 73: return 78;
        case 74: return 96;
        case 75: return 176;
        case 76: return 57;
        case 77: return 106;
        case 78: return 13;
        case 79: return 104;
        case 80: return 54;
        case 81: return 59;
        case 82: return 244;
        case 83: return 164;
        case 84: return 169;
        case 85: return 102;
        case 86: return 162;
        case 87: return 11;
        case 88: return 67;
        case 89: return 16;
        case 90: return 143;
        case 91: return 49;
        case 92: return 20;
        case 93: return 134;
        case 94: return 137;
        case 95: return 131;
        case 96: return 90;
        case 97: return 208;
        case 98: return 173;
        case 99: return 7;
        case 100: return 171;
        case 101: return 72;
        case 102: return 43;
        case 103: return 21;
        case 104: return 204;
        case 105: return 82;
        case 106: return 174;
        case 107: return 22;
        case 108: return 161;
        case 109: return 238;
        case 110: return 6;
        case 111: return 86;
        case 112: return 80;
        case 113: return 140;
        case 114: return 141;
        case 115: return 251;
        case 116: return 125;
        case 117: return 217;
        case 118: return 138;
        case 119: return 53;
        case 120: return 26;
        case 121: return 1;
        case 122: return 155;
        case 123: return 184;
        case 124: return 139;
        case 125: return 198;
        case 126: return 36;
        case 127: return 199;
        case 128: return 128;
        case 129: return 213;
        case 130: return 133;
        case 131: return 132;
        case 132: return 37;
        case 133: return 28;
        case 134: return 181;
        case 135: return 122;
        case 136: return 39;
        case 137: return 201;
        case 138: return 69;
        case 139: return 236;
        case 140: return 123;
        case 141: return 94;
        case 142: return 218;
        case 143: return 237;
        case 144: return 182;
        case 145: return 4;
        case 146: return 194;
        case 147: return 130;
        case 148: return 146;
        case 149: return 188;
        case 150: return 61;
        case 151: return 70;
        case 152: return 241;
        case 153: return 229;
        case 154: return 197;
        case 155: return 15;
        case 156: return 163;
        case 157: return 29;
        case 158: return 119;
        case 159: return 111;
        case 160: return 81;
        case 161: return 10;
        case 162: return 248;
        case 163: return 156;
        case 164: return 109;
        case 165: return 17;
        case 166: return 95;
        case 167: return 233;
        case 168: return 62;
        case 169: return 150;
        case 170: return 101;
        case 171: return 240;
        case 172: return 149;
        case 173: return 212;
        case 174: return 254;
        case 175: return 93;
        case 176: return 46;
        case 177: return 245;
        case 178: return 145;
        case 179: return 191;
        case 180: return 91;
        case 181: return 168;
        case 182: return 71;
        case 183: return 100;
        case 184: return 195;
        case 185: return 189;
        case 186: return 116;
        case 187: return 159;
        case 188: return 68;
        case 189: return 14;
        case 190: return 73;
        case 191: return 50;
        case 192: return 209;
        case 193: return 84;
        case 194: return 186;
        case 195: return 89;
        case 196: return 252;
        case 197: return 75;
        case 198: return 0;
        case 199: return 120;
        case 200: return 103;
        case 201: return 115;
        case 202: return 79;
        case 203: return 203;
        case 204: return 228;
        case 205: return 225;
        case 206: return 113;
        case 207: return 25;
        case 208: return 97;
        case 209: return 112;
        case 210: return 12;
        case 211: return 77;
        case 212: return 249;
        case 213: return 30;
        case 214: return 76;
        case 215: return 44;
        case 216: return 224;
        case 217: return 74;
        case 218: return 160;
        case 219: return 56;
        case 220: return 211;
        case 221: return 65;
        case 222: return 129;
        case 223: return 66;
        case 224: return 118;
        case 225: return 172;
        case 226: return 108;
        case 227: return 87;
        case 228: return 219;
        case 229: return 154;
        case 230: return 55;
        case 231: return 99;
        case 232: return 232;
        case 233: return 192;
        case 234: return 5;
        case 235: return 205;
        case 236: return 226;
        case 237: return 214;
        case 238: return 27;
        case 239: return 216;
        case 240: return 126;
        case 241: return 165;
        case 242: return 105;
        case 243: return 157;
        case 244: return 215;
        case 245: return 166;
        case 246: return 64;
        case 247: return 41;
        case 248: return 175;
        case 249: return 51;
        case 250: return 38;
        case 251: return 255;
        case 252: return 136;
        case 253: return 179;
        case 254: return 52;
        default: return 206;
        }
    }
}
