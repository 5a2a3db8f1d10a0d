package com.soldanor.subscription;

import com.soldanor.data.DataException;
import com.soldanor.data.buffering.BufferLimit;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.engine.table.ItemGroup;
import com.soldanor.session.ItemSubscription;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.init.ServerException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.metadata.DataItemName;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.metadata.schema.SchemaFieldException;
import com.soldanor.metadata.schema.SchemaFormatException;
import com.soldanor.metadata.schema.SchemaRegistry;
import com.soldanor.request.ClientRequest;
import com.soldanor.request.RequestOptions;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.subscription.errors.RejectedRequestException;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscriptionBuilder {

    public static final String empty = new String("");

    private final AsciiString descriptor;

    private LinkedList<ItemGroup> items;

    private LinkedList<String> itemNames;

    private SubscriptionSelector selector;

    private DataItemName schema;

    /** The session handle the request is attached to, once added. */
    private Object handle;

    private static AtomicInteger counter = new AtomicInteger(-1);

    private static final String[] decodedStrings;
    private static final String[] decodeCache = new String[58];

    static {
        String[] strings = new String[58];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\t';
        int position = -1;
        int key = 2;
        boolean lastBlob = false;
        while (blobLength > 0) {
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 63;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // switch to the second table
            blob = "";
            blobLength = "".length();
            partLength = '\u0006';
            position = -1;
            key = 84;
            lastBlob = true;
        }
        decodedStrings = strings;
    }

    public static SubscriptionBuilder create(ItemIdentity itemIdentity, int numRequestedSnapshotEvents,
            AsciiString requestedSelector, AsciiString requestedFields, String[] dataAdapters, int[] cubes,
            long[] attributives, AsciiString requestedSchema, String[] languages, AsciiString itemMode,
            AsciiString bufferType, Boolean high, Boolean low, Integer latency,
            Boolean withExternalMeta, Boolean withExternalFormat, boolean isCreatedByRecovery, TaskContext taskContext)
            throws RequestException, MalformedRequestException,
            DataException {

        SubscriptionBuilder sb = new SubscriptionBuilder(AsciiString.of(decode(8867, 23166)));

        sb.items = new LinkedList<ItemGroup>();

        DataItemName schema = sb.resolveSchema(itemIdentity, requestedSchema);

        ItemGroup item = ItemGroup.create(
                numRequestedSnapshotEvents,
                empty,
                requestedSelector,
                requestedFields,
                dataAdapters,
                cubes,
                attributives,
                requestedSchema,
                languages,
                schema,
                bufferType,
                high,
                low,
                latency,
                withExternalMeta,
                withExternalFormat,
                isCreatedByRecovery,
                taskContext);

        sb.items.add(item);
        sb.schema = schema;
        sb.itemNames = null;

        return sb;
    }

    public static SubscriptionBuilder createForItem(int itemId, TaskContext taskContext) throws RequestException {

        SubscriptionBuilder sb = new SubscriptionBuilder(AsciiString.of(decode(8880, -19572)));

        sb.items = new LinkedList<ItemGroup>();

        ItemGroup item = new ItemGroup(itemId, null);

        sb.items.add(item);

        item.setTaskContext(taskContext);

        return sb;

    }

    public SubscriptionBuilder(AsciiString descriptor) {
        this.descriptor = descriptor;
    }

    public void addSubscriptions(ClientRequest request, ClientSession session, RequestOptions options)
            throws RequestException, MalformedRequestException {

        boolean inputSchema = options.hasInputSchema();
        itemNames = new LinkedList<String>();
        Integer itemId;

        try {
            if (isMultiMode()) {
                if (isDistinctMode()) {

                    // generated ids, taken from the shared counter
                    itemId = counter.getAndDecrement();

                } else {

                    itemId = ParameterReader.readInteger(request,
                            inputSchema ? decode(8864, 22407) : decode(8857, 14371),
                            false);

                    if (itemId == null) {

                        items = null;
                        return;
                    }
                }
            } else {

                itemId = ParameterReader.readInteger(request,
                        inputSchema ? decode(8873, 14630) : decode(8871, -28179),
                        false);
            }
        } catch (RequestException ex) {
            throw wrapException(ex);
        }

        if (itemId != null) {

            items = new LinkedList<ItemGroup>();
            addItem(request, session, itemId, inputSchema);
            return;
        }

        Integer nil = ParameterReader.readInteger(request,
                inputSchema ? decode(8832, -12811) : decode(8876, -6432),
                false);

        if (nil != null) {

            if (inputSchema) {

                if (request.hasItemSequence()) {

                    items = new LinkedList<ItemGroup>();
                    addSequentialItems(request, session);
                    return;
                }

                throw new MalformedRequestException(decode(8833, -6270));
            }

            items = new LinkedList<ItemGroup>();
            addNumberedItems(request, session);
            return;
        }

        if (inputSchema) {

            items = null;
            return;
        }

        Integer nii = ParameterReader.readInteger(request, decode(8872, 18795), false);

        if (nii != null) {

            items = new LinkedList<ItemGroup>();
            addIndexedItem(request, session, nii);
            return;
        }

        Integer nic = ParameterReader.readInteger(request, decode(8840, 14644), false);

        if (nic != null) {

            items = new LinkedList<ItemGroup>();
            addIndexedItems(request, session);
            return;
        }

        items = null;
    }

    public void replaceItem(ItemGroup oldItem, ItemGroup newItem) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == oldItem) {
                items.set(i, newItem);
            }
        }
    }

    public void activate(ClientRequest request, ClientSession session, String schemaId, TaskContext taskContext,
            RequestOptions options)
            throws RequestException, MalformedRequestException, DataException, SchemaFieldException,
            SchemaFormatException {

        if (items == null || itemNames == null) {
            return;
        }

        boolean distinct = isDistinctMode();
        if (distinct) {

            boolean multi = options.hasInputSchema();
            try {
                if (multi) {
                    selector = new SubscriptionSelector(request, session, empty, true, false);

                } else {
                    selector = new SubscriptionSelector(request, session, empty, false, true);
                }

            } catch (RequestException ex) {
                throw wrapException(ex);
            }
        }

        Iterator<String> iterator = itemNames.iterator();
        for (ItemGroup item : items) {

            try {
                item.setTaskContext(taskContext);

            } catch (RequestException ex) {
                throw wrapException(ex);
            }

            try {

                if (isCommandMode()) {
                    assert !item.isPrepared();

                    Iterator<ItemSubscription> itemSubscriptions = item.subscriptions();
                    while (itemSubscriptions.hasNext()) {
                        ItemSubscription itemSubscription = itemSubscriptions.next();

                        itemSubscription.bind(session, schemaId, ItemField.Stage.INITIAL,
                                request.getContext());

                        String itemName = iterator.next();
                        ItemField itemField =
                                new ItemField(request, session, itemName, options);

                        if (isMultiMode()) {
                            if (itemSubscription.getMode() == Mode.MERGE
                                    || itemSubscription.getMode() == Mode.DISTINCT) {

                                if (itemField.isRestricted()) {
                                    throw new RequestException(decode(8874, 5284), ErrorCodes.FIELD_NOT_ALLOWED);
                                }

                            } else {
                                throw new RequestException(decode(8890, -32717), ErrorCodes.UNSUPPORTED_MODE);
                            }
                        }
                        itemField.register(session, itemSubscription);
                    }
                } else {

                    assert item.isPrepared() || (isDistinctMode() && isMultiMode());
                }

            } catch (RequestException ex) {
                ex.setItem(item);
                throw ex;
            }
        }

        itemNames = null;
    }

    public void applyTo(ClientSession session)
            throws RequestException, MalformedRequestException, SchemaFieldException, SchemaFormatException {

        assert selector != null;

        Iterator<ItemGroup> iterator = getItemIterator();
        while (iterator.hasNext()) {
            ItemGroup item = iterator.next();

            Iterator<ItemSubscription> itemSubscriptions = item.subscriptions();
            while (itemSubscriptions.hasNext()) {
                ItemSubscription itemSubscription = itemSubscriptions.next();

                selector.apply(session, itemSubscription);

            }
        }
    }

    private ItemGroup addItem(ClientRequest request, ClientSession session, int itemId, boolean inputSchema)
            throws RequestException, MalformedRequestException {

        Integer capacity = ParameterReader.readInteger(request, decode(8849, -8741), false);
        BufferLimit buffer = null;
        if (capacity != null) {
            buffer = new BufferLimit(capacity);
        }

        ItemGroup item = new ItemGroup(itemId, buffer);

        Integer timestamped = ParameterReader.readInteger(request, decode(8865, -16841), false);

        try {

            if (timestamped != null) {
                item.setTimestamped(timestamped);
            }
        } catch (RequestException ex) {
            throw wrapException(ex);
        }

        items.add(item);

        try {

            if (isCommandMode()
                    || (isDistinctMode() && isMultiMode())) {

                ItemSubscription itemSubscription = createField(
                        request,
                        session,
                        1,
                        empty,
                        inputSchema);

                if (itemSubscription == null) {

                    throw new MalformedRequestException(decode(8882, -20059));
                }

                item.addSubscription(itemSubscription);

                itemNames.add(empty);

                schema = itemSubscription.getConfig();
            }

        } catch (RequestException ex) {
            ex.setItem(item);
            throw ex;
        }

        return item;
    }

    private ItemGroup addIndexedItem(ClientRequest request, ClientSession session, int itemId)
            throws RequestException, MalformedRequestException {

        Integer capacity = ParameterReader.readInteger(request, decode(8852, 4584), false);
        BufferLimit buffer = null;
        if (capacity != null) {
            buffer = new BufferLimit(capacity);
        }

        ItemGroup item = new ItemGroup(itemId, buffer);

        Integer timestamped = ParameterReader.readInteger(request, decode(8851, 8669), false);

        try {

            if (timestamped != null) {
                item.setTimestamped(timestamped);
            }
        } catch (MalformedRequestException ex) {
            throw wrapException(ex);
        }

        items.add(item);

        if (!isCommandMode()) {

            assert (!isDistinctMode());

            return item;
        }

        try {

            int field = 1;

            while (true) {

                String id = Integer.toString(field);

                ItemSubscription itemSubscription = null;
                try {
                    itemSubscription = createField(
                            request,
                            session,
                            field,
                            id,
                            false);

                } catch (MalformedRequestException ex) {
                    throw new MalformedRequestException(ex.getMessage() + decode(8838, 15490) + id);
                }

                try {

                    if (itemSubscription == null) {

                        if (field == 1) {

                            throw new MalformedRequestException(decode(8877, -18046));
                        }
                        break;
                    }
                } catch (MalformedRequestException ex) {
                    throw wrapException(ex);
                }

                item.addSubscription(itemSubscription);

                itemNames.add(id);
                field++;
            }

        } catch (RequestException ex) {
            ex.setItem(item);
            throw ex;
        }

        return item;
    }

    private void addIndexedItems(ClientRequest request, ClientSession session)
            throws RequestException, MalformedRequestException {

        int i = 1;
        while (true) {

            String id = Integer.toString(i);

            Integer itemId = null;
            itemId = ParameterReader.readInteger(request, decode(8844, -24326) + id, false);

            if (itemId == null) {

                break;
            }

            Integer capacity = ParameterReader.readInteger(request, decode(8852, 4584) + id, false);
            BufferLimit buffer = null;
            if (capacity != null) {
                buffer = new BufferLimit(capacity);
            }

            ItemGroup item = new ItemGroup(itemId, buffer);

            Integer timestamped = ParameterReader.readInteger(request, decode(8851, 8669) + id, false);

            try {

                if (timestamped != null) {
                    item.setTimestamped(timestamped);
                }
            } catch (MalformedRequestException ex) {
                throw wrapException(ex);
            }

            items.add(item);

            i++;
        }

        if (isCommandMode()) {

            AsciiString requestedKeyFieldName = request.getParameter(decode(8858, 30682));
            AsciiString requestedCommandFieldName = request.getParameter(decode(8847, -30746));
            AsciiString requestedSchema = request.getSchemaParameter(decode(8836, -1247));

            // always the first
            String id = Integer.toString(1);

            int j = 0;
            for (ItemGroup item : items) {

                j++;

                String field = Integer.toString(j);

                try {

                    ItemSubscription itemSubscription = null;
                    itemSubscription = createIndexedField(
                            request,
                            session,
                            id,
                            field,
                            requestedSchema,
                            requestedKeyFieldName,
                            requestedCommandFieldName);

                    try {

                        if (itemSubscription == null) {

                            throw new MalformedRequestException(decode(8850, -26626));
                        }

                    } catch (MalformedRequestException ex) {
                        throw wrapException(ex);
                    }

                    item.addSubscription(itemSubscription);

                    itemNames.add(field);
                    schema = itemSubscription.getConfig();

                } catch (MalformedRequestException ex) {
                    throw new MalformedRequestException(ex.getMessage() + decode(8859, 20138) + field);
                } catch (RequestException ex) {
                    ex.setItem(item);
                    throw ex;
                }
            }

        } else {

            assert (!isDistinctMode());

        }
    }

    private void addNumberedItems(ClientRequest request, ClientSession session)
            throws RequestException, MalformedRequestException {

        int i = 1;
        while (true) {

            String id = Integer.toString(i);

            Integer itemId = ParameterReader.readInteger(request, decode(8871, -28179) + id, false);

            if (itemId == null) {

                break;
            }

            ItemGroup item = new ItemGroup(itemId, null);
            items.add(item);

            i++;
        }

        if (isCommandMode()) {
            AsciiString requestedKeyFieldName = request.getParameter(decode(8879, -17072));
            AsciiString requestedCommandFieldName = request.getParameter(decode(8870, 19666));
            AsciiString requestedSchema = request.getSchemaParameter(decode(8881, -18017));

            int j = 0;
            for (ItemGroup item : items) {

                j++;

                String field = Integer.toString(j);

                try {

                    ItemSubscription itemSubscription = createIndexedField(
                            request,
                            session,
                            empty,
                            field,
                            requestedSchema,
                            requestedKeyFieldName,
                            requestedCommandFieldName);

                    try {

                        if (itemSubscription == null) {

                            throw new MalformedRequestException(decode(8850, -26626));
                        }
                    } catch (MalformedRequestException ex) {
                        throw wrapException(ex);
                    }

                    item.addSubscription(itemSubscription);

                    itemNames.add(field);
                    schema = itemSubscription.getConfig();

                } catch (MalformedRequestException ex) {
                    throw new MalformedRequestException(ex.getMessage() + decode(8846, -6489) + field);
                } catch (RequestException ex) {
                    ex.setItem(item);
                    throw ex;
                }
            }

        }
    }

    private void addSequentialItems(ClientRequest request, ClientSession session)
            throws RequestException, MalformedRequestException {

        int i = 1;
        while (true) {

            String id = Integer.toString(i);

            Integer itemId = null;
            itemId = ParameterReader.readInteger(request, decode(8873, 14630) + id, false);

            if (itemId == null) {

                break;
            }

            ItemGroup item = new ItemGroup(itemId, null);
            items.add(item);

            i++;
        }

        if (isCommandMode()) {
            int j = 0;
            for (ItemGroup item : items) {

                j++;

                String field = Integer.toString(j);

                try {

                    ItemSubscription itemSubscription = createField(
                            request,
                            session,
                            j,
                            field,
                            true);

                    try {

                        if (itemSubscription == null) {

                            throw new MalformedRequestException(decode(8883, -29314));
                        }
                    } catch (MalformedRequestException ex) {
                        throw wrapException(ex);
                    }

                    item.addSubscription(itemSubscription);

                    itemNames.add(field);

                } catch (MalformedRequestException ex) {
                    throw new MalformedRequestException(ex.getMessage() + decode(8848, 27685) + field);
                } catch (RequestException ex) {
                    ex.setItem(item);
                    throw ex;
                }
            }
        }
    }

    private ItemSubscription createField(ClientRequest request, ClientSession session,
            int leftId, String fieldId, boolean inputSchema)
            throws MalformedRequestException, RequestException {

        AsciiString requestedKeyFieldName, requestedCommandFieldName, requestedSchema,
                requestedSelector, requestedCommandValueFieldName;

        try {

            String keyFieldName = inputSchema ? decode(8841, -2632) : decode(8887, 6451);

            requestedKeyFieldName = request.getParameter(
                    new StringBuilder().append(keyFieldName).append(fieldId).toString());

            if (requestedKeyFieldName == null) {
                return null;
            }

        } catch (MalformedRequestException ex) {
            throw wrapException(ex);
        }

        requestedCommandFieldName = request.getParameter(decode(8858, 30682) + fieldId);
        try {

            if (requestedCommandFieldName == null) {

                throw new MalformedRequestException(decode(8845, 32216));
            }
        } catch (MalformedRequestException ex) {
            throw wrapException(ex);
        }

        requestedSelector = request.getParameter(decode(8847, -30746) + fieldId);
        requestedSchema = request.getSchemaParameter(decode(8836, -1247) + fieldId);
        requestedCommandValueFieldName = request.getParameter(decode(8878, -4832) + fieldId);

        DataItemName schema = schemaFor(session, requestedSchema);

        ItemSubscription itemSubscription = new ItemSubscription(
                leftId,
                inputSchema ? "" : fieldId,
                requestedCommandFieldName,
                requestedKeyFieldName,
                requestedSelector,
                requestedCommandValueFieldName,
                schema);

        return itemSubscription;
    }

    private ItemSubscription createIndexedField(ClientRequest request, ClientSession session,
            String id, String field,
            AsciiString requestedSchema, AsciiString requestedKeyFieldName, AsciiString requestedCommandFieldName)
            throws MalformedRequestException, RejectedRequestException, RequestException {

        AsciiString requestedKeyValueFieldName, requestedSelector;

        String keyValueFieldName = decode(8834, -16202);

        requestedKeyValueFieldName = request.getParameter(keyValueFieldName + field);
        if (requestedKeyValueFieldName == null) {
            return null;
        }

        try {

            if (requestedKeyFieldName == null) {

                throw new MalformedRequestException(decode(8866, -12070));
            }
        } catch (MalformedRequestException ex) {
            throw wrapException(ex);
        }

        requestedSelector = request.getParameter(decode(8886, -31308) + field);
        DataItemName schema = schemaFor(session, requestedSchema);

        ItemSubscription itemSubscription = new ItemSubscription(
                1,
                id,
                requestedKeyFieldName,
                requestedKeyValueFieldName,
                requestedCommandFieldName,
                requestedSelector,
                schema);

        return itemSubscription;
    }

    private DataItemName schemaFor(ClientSession session, AsciiString requestedSchema)
            throws RequestException {

        ItemIdentity itemIdentity = session.getItemIdentity();
        return resolveSchema(itemIdentity, requestedSchema);
    }

    private DataItemName resolveSchema(ItemIdentity itemIdentity, AsciiString requestedSchema)
            throws RequestException {

        DataItemName schema;

        if (requestedSchema != null) {
            schema = requestedSchema.resolve(new SchemaResolver(this, itemIdentity));
            try {

                if (schema == null) {

                    throw new RequestException(decode(8843, 22630) + requestedSchema.truncate(100)
                            + decode(8868, 21928) + itemIdentity.name, ErrorCodes.SCHEMA_NOT_FOUND);
                }

            } catch (RequestException ex) {
                throw wrapException(ex);
            }

        } else {
            String defaultComplexSchemaName = decode(8853, 25400);

            schema = SchemaRegistry.getInstance().lookup(itemIdentity, defaultComplexSchemaName);
            try {

                if (schema == null) {

                    throw new RequestException(decode(8837, -26350) + itemIdentity.name,
                            ErrorCodes.SCHEMA_NOT_FOUND);
                }

            } catch (RequestException ex) {
                throw wrapException(ex);
            }
        }

        return schema;
    }

    public DataItemName getSchema() {

        return schema;
    }

    public Iterator<ItemGroup> getItemIterator() {

        return items.iterator();
    }

    public boolean isEmpty() {

        return items == null || items.isEmpty();
    }

    /** @return true when the request holds items not yet attached to a session: they are to be added */
    public boolean isAddition() {
        return !isEmpty() && !isAttached();
    }

    /** @return true when the request holds items already attached to a session */
    public boolean isUpdate() {
        return !isEmpty() && isAttached();
    }

    /** @return true when the request sets the selector of its items */
    public boolean isConfiguration() {
        return selector != null;
    }

    /** @return true when the request's item list is empty: it takes its items away */
    public boolean isRemoval() {
        return items != null && items.isEmpty();
    }

    public boolean isAttached() {
        return handle != null;
    }

    public void attach(Object handle) {
        this.handle = handle;
    }

    /** Detaches the request, as for a session recovered on a new stream. */
    public void reset() {
        handle = null;
    }

    public boolean isCommandMode() {

        return descriptor.matches(decode(8854, 32383)) ||
                descriptor.matches(decode(8862, 16547)) ||
                descriptor.matches(decode(8860, 20680));
    }

    public boolean isRawMode() {

        return descriptor.matches(decode(8869, 7357));
    }

    public boolean isDistinctMode() {

        return (descriptor.matches(decode(8891, 23364))) ||
                (descriptor.matches(decode(8835, -8429)));
    }

    public boolean isMergeMode() {

        return (descriptor.matches(decode(8867, 23166))) ||
                (descriptor.matches(decode(8856, 6624)));
    }

    public boolean isMultiMode() {

        return (descriptor.matches(decode(8885, -11257))) ||
                (descriptor.matches(decode(8863, 3651))) ||
                (descriptor.matches(decode(8842, 4717))) ||
                (descriptor.matches(decode(8884, 3714))) ||
                (descriptor.matches(decode(8861, 2397)));
    }

    public String getModeName() {

        if (isCommandMode()) {

            return decode(8867, 23166);

        } else if (isRawMode()) {

            return decode(8880, -19572);

        } else if (isDistinctMode()) {

            return decode(8839, 26108);

        } else if (isMergeMode()) {

            return decode(8855, -13471);

        } else {

            return decode(8875, -31194);
        }
    }

    private static <E extends ServerException> E wrapException(E ex) {

        return ex;
    }

    private static String decode(final int key1, final int key2)
    {
        int index = key1 ^ 8835;
        index = index & 0xFFFF;
        String result = decodeCache[index];
        if (decodedStrings[index] == null)
        {
            return "";
        }
        if (result == null)
        {
            char[] chars = decodedStrings[index].toCharArray();
            int fromIndex = 0;
            switch (chars[0] & 0xff) {
            case 0:
                fromIndex = 86;
                break;
            case 1:
                fromIndex = 80;
                break;
            case 2:
                fromIndex = 164;
                break;
            case 3:
                fromIndex = 136;
                break;
            case 4:
                fromIndex = 94;
                break;
            case 5:
                fromIndex = 150;
                break;
            case 6:
                fromIndex = 21;
                break;
            case 7:
                fromIndex = 58;
                break;
            case 8:
                fromIndex = 154;
                break;
            case 9:
                fromIndex = 70;
                break;
            case 10:
                fromIndex = 149;
                break;
            case 11:
                fromIndex = 222;
                break;
            case 12:
                fromIndex = 48;
                break;
            case 13:
                fromIndex = 36;
                break;
            case 14:
                fromIndex = 198;
                break;
            case 15:
                fromIndex = 16;
                break;
            case 16:
                fromIndex = 91;
                break;
            case 17:
                fromIndex = 123;
                break;
            case 18:
                fromIndex = 177;
                break;
            case 19:
                fromIndex = 228;
                break;
            case 20:
                fromIndex = 22;
                break;
            case 21:
                fromIndex = 88;
                break;
            case 22:
                fromIndex = 116;
                break;
            case 23:
                fromIndex = 0;
                break;
            case 24:
                fromIndex = 241;
                break;
            case 25:
                fromIndex = 235;
                break;
            case 26:
                fromIndex = 78;
                break;
            case 27:
                fromIndex = 217;
                break;
            case 28:
                fromIndex = 99;
                break;
            case 29:
                fromIndex = 26;
                break;
            case 30:
                fromIndex = 248;
                break;
            case 31:
                fromIndex = 171;
                break;
            case 32:
                fromIndex = 56;
                break;
            case 33:
                fromIndex = 45;
                break;
            case 34:
                fromIndex = 216;
                break;
            case 35:
                fromIndex = 182;
                break;
            case 36:
                fromIndex = 203;
                break;
            case 37:
                fromIndex = 41;
                break;
            case 38:
                fromIndex = 226;
                break;
            case 39:
                fromIndex = 117;
                break;
            case 40:
                fromIndex = 128;
                break;
            case 41:
                fromIndex = 160;
                break;
            case 42:
                fromIndex = 143;
                break;
            case 43:
                fromIndex = 131;
                break;
            case 44:
                fromIndex = 63;
                break;
            case 45:
                fromIndex = 18;
                break;
            case 46:
                fromIndex = 23;
                break;
            case 47:
                fromIndex = 180;
                break;
            case 48:
                fromIndex = 93;
                break;
            case 49:
                fromIndex = 194;
                break;
            case 50:
                fromIndex = 158;
                break;
            case 51:
                fromIndex = 119;
                break;
            case 52:
                fromIndex = 239;
                break;
            case 53:
                fromIndex = 130;
                break;
            case 54:
                fromIndex = 186;
                break;
            case 55:
                fromIndex = 135;
                break;
            case 56:
                fromIndex = 190;
                break;
            case 57:
                fromIndex = 98;
                break;
            case 58:
                fromIndex = 3;
                break;
            case 59:
                fromIndex = 14;
                break;
            case 60:
                fromIndex = 244;
                break;
            case 61:
                fromIndex = 246;
                break;
            case 62:
                fromIndex = 118;
                break;
            case 63:
                fromIndex = 15;
                break;
            case 64:
                fromIndex = 72;
                break;
            case 65:
                fromIndex = 28;
                break;
            case 66:
                fromIndex = 253;
                break;
            case 67:
                fromIndex = 163;
                break;
            case 68:
                fromIndex = 220;
                break;
            case 69:
                fromIndex = 151;
                break;
            case 70:
                fromIndex = 73;
                break;
            case 71:
                fromIndex = 211;
                break;
            case 72:
                fromIndex = 60;
                break;
            case 73:
                fromIndex = 29;
                break;
            case 74:
                fromIndex = 62;
                break;
            case 75:
                fromIndex = 7;
                break;
            case 76:
                fromIndex = 61;
                break;
            case 77:
                fromIndex = 139;
                break;
            case 78:
                fromIndex = 178;
                break;
            case 79:
                fromIndex = 67;
                break;
            case 80:
                fromIndex = 138;
                break;
            case 81:
                fromIndex = 189;
                break;
            case 82:
                fromIndex = 200;
                break;
            case 83:
                fromIndex = 101;
                break;
            case 84:
                fromIndex = 39;
                break;
            case 85:
                fromIndex = 110;
                break;
            case 86:
                fromIndex = 205;
                break;
            case 87:
                fromIndex = 127;
                break;
            case 88:
                fromIndex = 104;
                break;
            case 89:
                fromIndex = 82;
                break;
            case 90:
                fromIndex = 85;
                break;
            case 91:
                fromIndex = 24;
                break;
            case 92:
                fromIndex = 25;
                break;
            case 93:
                fromIndex = 6;
                break;
            case 94:
                fromIndex = 233;
                break;
            case 95:
                fromIndex = 11;
                break;
            case 96:
                fromIndex = 162;
                break;
            case 97:
                fromIndex = 245;
                break;
            case 98:
                fromIndex = 40;
                break;
            case 99:
                fromIndex = 69;
                break;
            case 100:
                fromIndex = 202;
                break;
            case 101:
                fromIndex = 227;
                break;
            case 102:
                fromIndex = 64;
                break;
            case 103:
                fromIndex = 199;
                break;
            case 104:
                fromIndex = 109;
                break;
            case 105:
                fromIndex = 184;
                break;
            case 106:
                fromIndex = 4;
                break;
            case 107:
                fromIndex = 112;
                break;
            case 108:
                fromIndex = 243;
                break;
            case 109:
                fromIndex = 54;
                break;
            case 110:
                fromIndex = 133;
                break;
            case 111:
                fromIndex = 106;
                break;
            case 112:
                fromIndex = 183;
                break;
            case 113:
                fromIndex = 44;
                break;
            case 114:
                fromIndex = 108;
                break;
            case 115:
                fromIndex = 5;
                break;
            case 116:
                fromIndex = 37;
                break;
            case 117:
                fromIndex = 234;
                break;
            case 118:
                fromIndex = 124;
                break;
            case 119:
                fromIndex = 51;
                break;
            case 120:
                fromIndex = 49;
                break;
            case 121:
                fromIndex = 218;
                break;
            case 122:
                fromIndex = 137;
                break;
            case 123:
                fromIndex = 66;
                break;
            case 124:
                fromIndex = 65;
                break;
            case 125:
                fromIndex = 161;
                break;
            case 126:
                fromIndex = 206;
                break;
            case 127:
                fromIndex = 238;
                break;
            case 128:
                fromIndex = 20;
                break;
            case 129:
                fromIndex = 187;
                break;
            case 130:
                fromIndex = 100;
                break;
            case 131:
                fromIndex = 207;
                break;
            case 132:
                fromIndex = 68;
                break;
            case 133:
                fromIndex = 95;
                break;
            case 134:
                fromIndex = 223;
                break;
            case 135:
                fromIndex = 236;
                break;
            case 136:
                fromIndex = 79;
                break;
            case 137:
                fromIndex = 125;
                break;
            case 138:
                fromIndex = 148;
                break;
            case 139:
                fromIndex = 19;
                break;
            case 140:
                fromIndex = 225;
                break;
            case 141:
                fromIndex = 74;
                break;
            case 142:
                fromIndex = 252;
                break;
            case 143:
                fromIndex = 221;
                break;
            case 144:
                fromIndex = 254;
                break;
            case 145:
                fromIndex = 232;
                break;
            case 146:
                fromIndex = 215;
                break;
            case 147:
                fromIndex = 195;
                break;
            case 148:
                fromIndex = 156;
                break;
            case 149:
                fromIndex = 46;
                break;
            case 150:
                fromIndex = 172;
                break;
            case 151:
                fromIndex = 77;
                break;
            case 152:
                fromIndex = 196;
                break;
            case 153:
                fromIndex = 53;
                break;
            case 154:
                fromIndex = 204;
                break;
            case 155:
                fromIndex = 90;
                break;
            case 156:
                fromIndex = 169;
                break;
            case 157:
                fromIndex = 251;
                break;
            case 158:
                fromIndex = 170;
                break;
            case 159:
                fromIndex = 126;
                break;
            case 160:
                fromIndex = 129;
                break;
            case 161:
                fromIndex = 17;
                break;
            case 162:
                fromIndex = 210;
                break;
            case 163:
                fromIndex = 107;
                break;
            case 164:
                fromIndex = 166;
                break;
            case 165:
                fromIndex = 55;
                break;
            case 166:
                fromIndex = 43;
                break;
            case 167:
                fromIndex = 152;
                break;
            case 168:
                fromIndex = 247;
                break;
            case 169:
                fromIndex = 185;
                break;
            case 170:
                fromIndex = 84;
                break;
            case 171:
                fromIndex = 59;
                break;
            case 172:
                fromIndex = 157;
                break;
            case 173:
                fromIndex = 52;
                break;
            case 174:
                fromIndex = 38;
                break;
            case 175:
                fromIndex = 140;
                break;
            case 176:
                fromIndex = 146;
                break;
            case 177:
                fromIndex = 27;
                break;
            case 178:
                fromIndex = 242;
                break;
            case 179:
                fromIndex = 81;
                break;
            case 180:
                fromIndex = 188;
                break;
            case 181:
                fromIndex = 250;
                break;
            case 182:
                fromIndex = 35;
                break;
            case 183:
                fromIndex = 255;
                break;
            case 184:
                fromIndex = 9;
                break;
            case 185:
                fromIndex = 209;
                break;
            case 186:
                fromIndex = 249;
                break;
            case 187:
                fromIndex = 105;
                break;
            case 188:
                fromIndex = 2;
                break;
            case 189:
                fromIndex = 8;
                break;
            case 190:
                fromIndex = 168;
                break;
            case 191:
                fromIndex = 208;
                break;
            case 192:
                fromIndex = 57;
                break;
            case 193:
                fromIndex = 179;
                break;
            case 194:
                fromIndex = 120;
                break;
            case 195:
                fromIndex = 159;
                break;
            case 196:
                fromIndex = 114;
                break;
            case 197:
                fromIndex = 191;
                break;
            case 198:
                fromIndex = 144;
                break;
            case 199:
                fromIndex = 173;
                break;
            case 200:
                fromIndex = 214;
                break;
            case 201:
                fromIndex = 76;
                break;
            case 202:
                fromIndex = 103;
                break;
            case 203:
                fromIndex = 83;
                break;
            case 204:
                fromIndex = 115;
                break;
            case 205:
                fromIndex = 111;
                break;
            case 206:
                fromIndex = 174;
                break;
            case 207:
                fromIndex = 32;
                break;
            case 208:
                fromIndex = 30;
                break;
            case 209:
                fromIndex = 141;
                break;
            case 210:
                fromIndex = 96;
                break;
            case 211:
                fromIndex = 145;
                break;
            case 212:
                fromIndex = 147;
                break;
            case 213:
                fromIndex = 212;
                break;
            case 214:
                fromIndex = 231;
                break;
            case 215:
                fromIndex = 181;
                break;
            case 216:
                fromIndex = 50;
                break;
            case 217:
                fromIndex = 92;
                break;
            case 218:
                fromIndex = 34;
                break;
            case 219:
                fromIndex = 175;
                break;
            case 220:
                fromIndex = 237;
                break;
            case 221:
                fromIndex = 155;
                break;
            case 222:
                fromIndex = 13;
                break;
            case 223:
                fromIndex = 176;
                break;
            case 224:
                fromIndex = 134;
                break;
            case 225:
                fromIndex = 113;
                break;
            case 226:
                fromIndex = 229;
                break;
            case 227:
                fromIndex = 42;
                break;
            case 228:
                fromIndex = 10;
                break;
            case 229:
                fromIndex = 102;
                break;
            case 230:
                fromIndex = 230;
                break;
            case 231:
                fromIndex = 224;
                break;
            case 232:
                fromIndex = 1;
                break;
            case 233:
                fromIndex = 213;
                break;
            case 234:
                fromIndex = 240;
                break;
            case 235:
                fromIndex = 167;
                break;
            case 236:
                fromIndex = 33;
                break;
            case 237:
                fromIndex = 71;
                break;
            case 238:
                fromIndex = 132;
                break;
            case 239:
                fromIndex = 192;
                break;
            case 240:
                fromIndex = 165;
                break;
            case 241:
                fromIndex = 122;
                break;
            case 242:
                fromIndex = 153;
                break;
            case 243:
                fromIndex = 201;
                break;
            case 244:
                fromIndex = 121;
                break;
            case 245:
                fromIndex = 12;
                break;
            case 246:
                fromIndex = 97;
                break;
            case 247:
                fromIndex = 219;
                break;
            case 248:
                fromIndex = 89;
                break;
            case 249:
                fromIndex = 87;
                break;
            case 250:
                fromIndex = 31;
                break;
            case 251:
                fromIndex = 197;
                break;
            case 252:
                fromIndex = 142;
                break;
            case 253:
                fromIndex = 75;
                break;
            case 254:
                fromIndex = 193;
                break;
            default:
                fromIndex = 47;
                break;
            }
            int seed = fromIndex;
            fromIndex = (key2 & 0xff) - seed;
            if (fromIndex < 0) fromIndex += 0x100;
            int key3 = (((key2 & 0xFFFF) >>> 8) - seed);
            if (key3 < 0) key3 += 0x100;
            for (int j = 0; j < chars.length; j++)
            {
                switch (j % 2) {
                case 0:
                    chars[j] = (char)(chars[j] ^ fromIndex);
                    fromIndex = (fromIndex >>> 3 | fromIndex << (8 - 3)) ^ chars[j];
                    fromIndex = fromIndex & 0xFF;
                    break;
                default:
                    chars[j] = (char)(chars[j] ^ key3);
                    key3 = (key3 >>> 3 | key3 << (8 + ~3 + 1)) ^ chars[j];
                    key3 = key3 & 0xFF;
                    break;
                }
            }
            SubscriptionBuilder.decodeCache[index] = (new String(chars)).intern();
        }
        return SubscriptionBuilder.decodeCache[index];
    }
}
