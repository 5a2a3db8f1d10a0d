/*
 * Receives item events from a data source and routes them to ServerItem objects, addressed either
 * by item name or by an opaque handle. Name-based calls find the item through the subclass's
 * lookupItem and skip items that are missing or discarded. They then hand a task carrying the
 * event and the resolved item to a KeyedExecutor, keyed by that name. Handle-based calls resolve
 * the item from the handle and switch the thread's context class loader to the one captured at
 * construction. They apply the change on the calling thread and restore the previous loader
 * afterwards. Every listener method except failure catches RuntimeException and Error and logs
 * them rather than letting them propagate; log text is read from a static string table, and static
 * formatters render event contents for debug output.
 */
package com.soldanor.dispatch;

import com.soldanor.core.scheduling.KeyedExecutor;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.runtime.FailureHandler;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for ItemEventListener implementations.
 * <BR>Subclasses map the name of an Item to a {@link ServerItem}.
 * Events addressed by Item name are queued on an executor keyed by that name,
 * while events addressed by Item handle are applied directly to the Item.
 */
public abstract class ItemUpdateDispatcher implements ItemEventListener
{
    /**
     * Logger written only by failure; like the other logger it is created in the static block,
     * after the string tables exist.
     */
    private static final Logger failureLog;
    /**
     * Logger for routing, debug and error messages; it is also handed to the executor and exposed
     * to the tasks through getLog.
     */
    private static final Logger log;

    /**
     * Set once in the constructor and appended to log and exception messages so output from
     * different dispatchers can be told apart.
     */
    private final String listenerName;
    
    /**
     * Runs the deferred work of the name-based methods; each task is submitted under the item name
     * as its key.
     */
    private final KeyedExecutor<String> executor;
    
    /**
     * Context class loader of the thread that constructed this dispatcher; the handle-based
     * methods and failure install it only for the duration of their own work.
     */
    private final ClassLoader contextLoader;

    // masked string table and the cache of the strings unmasked from it
    private static final String[] stringTable;
    /**
     * Same length and indexing as stringTable; an entry is filled on the first decodeString call
     * for that index and returned from here on later calls.
     */
    private static final String[] stringCache;

    /**
     * The order inside this block matters: both tables must be assigned before the loggers are
     * created, because the logger names are read through decodeString, which indexes stringTable
     * and stringCache.
     */
    static
    {
        // Both tables have 37 slots, so every index that decodeString computes must fall in 0..36.
        String[] table = new String[37];
        // unpack returns the next free slot, so the second call writes after the entries of the
        // first rather than over them.
        int count = unpack(table, 0, "", 5, 61);
        unpack(table, count, "", 25, 8);
        stringTable = table;
        stringCache = new String[37];
        // failureLog and log get different names from the table, so failure reports can be routed
        // separately from ordinary messages.
        failureLog = Logger.getLogger(decodeString(-27257, -16793));
        log = Logger.getLogger(decodeString(-27238, 30309));
    }
    
    /*
     * The listener name is used in log messages.
     */
    protected ItemUpdateDispatcher(String listenerName, TaskContext context)
    {
        this.listenerName = listenerName;
        // The loader is taken from the constructing thread here and not at call time. Later
        // handle-based calls therefore run with this loader whatever thread delivers them.
        this.contextLoader = Thread.currentThread().getContextClassLoader();
        // The executor receives the same class-wide logger used by the rest of this class.
        executor = new KeyedExecutor<String>(decodeString(-27237, 7718), context, null, true, log);
    }
    
    /**
     * Subclass hook that maps a name to its item; it may return null, which resolveItem treats as
     * "nothing to update".
     */
    protected abstract ServerItem lookupItem(String itemName);
    
    /**
     * Returns the item to act on, or null to mean "skip this event". A null name is a caller error
     * thrown as IllegalArgumentException; every caller wraps this call in a catch, so it ends up
     * as an error log. Unknown or discarded items only produce a warning.
     */
    private ServerItem resolveItem(String itemName)
    {
        if (itemName == null)
        {
            throw new IllegalArgumentException(decodeString(-27234, 18992) + listenerName);
        }
        ServerItem item = lookupItem(itemName);

        if (item == null || item.isDiscarded())
        {
            log.warn(decodeString(-27223, -10364) + itemName + decodeString(-27221, -32036) + listenerName);
            // The trace line prints the looked-up value, which may be null when lookupItem found
            // nothing.
            log.trace(decodeString(-27233, -24367) + item);
            return null;
        }
        return item;
    }
    
    /**
     * Handle counterpart of resolveItem. A null handle or one that is not an ItemHandle is an
     * error, while a handle whose item cannot be recovered is only logged at debug level and
     * yields null.
     */
    private ServerItem resolveItemFromHandle(Object itemHandle)
    {
        if (itemHandle == null)
        {
            throw new IllegalArgumentException(decodeString(-27240, -32678) + listenerName);
        }
        // Handles of any other type are rejected, and the handle's own string form is added to the
        // message.
        if (!(itemHandle instanceof ItemHandle))
        {
            throw new IllegalArgumentException(decodeString(-27241, -31433) + listenerName + decodeString(-27260, 23217) + itemHandle);
        }
        ItemHandle rootHandle = (ItemHandle) itemHandle;
        // fromHandle can return null; this case is quieter than in resolveItem, logging at debug
        // rather than warn level.
        ServerItem targetItem = ServerItem.fromHandle(rootHandle);
        if (targetItem == null)
        {
            // The item name comes from the handle itself, since no item was found to ask.
            log.debug(decodeString(-27236, -2673) + rootHandle.itemName + decodeString(-27221, -32036) + listenerName);
            log.trace(decodeString(-27233, -24367) + rootHandle);
            return null;
        }
        return targetItem;
    }
    
    /**
     * Specifies the order of the fields for an Item.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#declareFieldDiffOrder(String, Map)}
     * 
     * @param itemName the name of the Item.
     * @param commandSchema the diff algorithms by field.
     */
    public void declareFieldDiffOrder(final String itemName, final Map<String,DiffAlgorithm[]> commandSchema)
    {
        try
        {
            // Resolution happens on the calling thread, so a null name or an unknown item is
            // handled before anything is queued; only the application of the schema is deferred.
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // The task receives this dispatcher, the name, the schema and the already-resolved
                // item, so the executor never calls lookupItem again.
                executor.execute(itemName, new FieldDiffOrderTask(this, itemName, commandSchema, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            // Lands here for the IllegalArgumentException from resolveItem and for anything the
            // executor throws on submission; the error is logged and not rethrown.
            log.error(decodeString(-27247, -12943) + listenerName + "", t);
        }
    }
    
    
    /**
     * Specifies the order of the fields for an Item.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartDeclareFieldDiffOrder(Object, Map)}
     * 
     * @param itemHandle the handle of the target Item.
     * @param commandSchema the diff algorithms by field.
     */
    public void smartDeclareFieldDiffOrder(Object itemHandle, final Map<String,DiffAlgorithm[]> commandSchema)
    {
        // Saved before the switch so the finally block can put back whatever loader the caller
        // had, even when resolution throws.
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            
            final ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                // The guard avoids building the formatted map, which walks every entry, when debug
                // output is off. The trace line sits in the same guard, so it is written only when
                // debug is enabled as well.
                if (log.isDebugEnabled())
                {
                    log.debug(decodeString(-27263, 25767) + item.getName() + decodeString(-27221, -32036) + listenerName + decodeString(-27255, -20056) + ItemUpdateDispatcher.formatMap(commandSchema));
                    log.trace(decodeString(-27233, -24367) + item);
                }
                // Applied synchronously on the caller's thread, unlike declareFieldDiffOrder,
                // which goes through the executor.
                item.declareFieldDiffOrder(commandSchema);
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27252, 23892) + listenerName + "", t);
        }
        finally
        {
            // Runs on every path, including the early null return and the logged exception, so the
            // caller's loader is always restored.
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#update(String, ItemEvent, boolean)}
     * 
     * @param itemName the name of the Item.
     * @param itemEvent the ItemEvent object containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void update(final String itemName, final ItemEvent itemEvent, final boolean isSnapshot)
    {
        try
        {
            // Each name-based update overload follows the same pattern and differs only in the
            // task type it queues.
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // isSnapshot travels inside the task unchanged; whether the event replaces or
                // modifies the item's contents is decided when the task runs.
                executor.execute(itemName, new ItemEventUpdateTask(this, isSnapshot, itemName, itemEvent, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            // The same log key is used by several update overloads, so the message alone does not
            // say which event type failed.
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#update(String, 
     * com.soldanor.interfaces.data.OldItemEvent, boolean)}.
     * 
     * @param itemName the name of the Item.
     * @param oldItemEvent the OldItemEvent containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void update(final String itemName, final OldItemEvent oldItemEvent, final boolean isSnapshot)
    {
        try
        {
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // OldItemEvent gets its own task type, matching the separate applyOldUpdate path
                // used by the handle variant.
                executor.execute(itemName, new OldItemEventUpdateTask(this, isSnapshot, itemName, oldItemEvent, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27256, 2142) + listenerName + "", t);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#update(String, Map, boolean)}
     * 
     * @param itemName the name of the Item.
     * @param genericEvent a generic Map object containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void update(final String itemName, final Map genericEvent, final boolean isSnapshot)
    {
        try
        {
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // The raw Map is passed through as is; it is neither copied nor formatted here.
                executor.execute(itemName, new MapUpdateTask(this, isSnapshot, itemName, genericEvent, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#update(String, com.soldanor.interfaces.data.IndexedItemEvent, boolean)}.
     * 
     * @param itemName the name of the Item.
     * @param indexedItemEvent the IndexedItemEvent containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void update(final String itemName, final IndexedItemEvent indexedItemEvent, final boolean isSnapshot)
    {
        try
        {
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // The indexed event is queued without reading any of its indexes on this thread.
                executor.execute(itemName, new IndexedItemEventUpdateTask(this, isSnapshot, itemName, indexedItemEvent, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartUpdate(Object, ItemEvent, boolean)}
     * 
     * @param itemHandle the handle of the target Item.
     * @param itemEvent the ItemEvent containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void smartUpdate(Object itemHandle, ItemEvent itemEvent, final boolean isSnapshot)
    {
        // The handle-based overloads all share this save, switch, resolve, apply and restore
        // sequence.
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                if (log.isDebugEnabled())
                {
                    // The prefix is chosen by isSnapshot, so snapshot and incremental updates can
                    // be told apart in the debug log; formatEvent is only evaluated inside this
                    // guard.
                    log.debug((isSnapshot ? decodeString(-27219, -26619) : decodeString(-27224, 31095)) + decodeString(-27235, 22272) + item.getName() + decodeString(-27261, 23084) + listenerName + decodeString(-27246, 28298) + formatEvent(itemEvent));
                    log.trace(decodeString(-27239, 14094) + item);
                }
                // Applied directly on the caller's thread with no executor hop, so ordering
                // between handle-based calls is whatever the caller's threads produce.
                item.applyUpdate(itemEvent, isSnapshot);
            }
        }
        catch (RuntimeException | Error t)
        {
            // Anything thrown by the item, or by resolveItemFromHandle for a bad handle, is logged
            // here instead of reaching the data source.
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartUpdate(Object, 
     * com.soldanor.interfaces.data.OldItemEvent, boolean)}.
     * 
     * @param itemHandle the handle of the target Item.
     * @param oldItemEvent the OldItemEvent containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void smartUpdate(Object itemHandle, OldItemEvent oldItemEvent, final boolean isSnapshot)
    {
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                if (log.isDebugEnabled())
                {
                    // Same message layout as the Map and indexed variants, with formatOldEvent
                    // rendering the Enumeration-based event.
                    log.debug((isSnapshot ? decodeString(-27250, 28179) : decodeString(-27249, -28945)) + decodeString(-27242, 20528) + item.getName() + decodeString(-27221, -32036) + listenerName + decodeString(-27255, -20056) + ItemUpdateDispatcher.formatOldEvent(oldItemEvent));
                    log.trace(decodeString(-27233, -24367) + item);
                }
                // The old-style event has its own apply method on the item rather than being
                // converted here.
                item.applyOldUpdate(oldItemEvent, isSnapshot);
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartUpdate(Object, 
     * Map, boolean)}.
     * 
     * @param itemHandle the handle of the target Item.
     * @param genericEvent a generic Map object containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    @Override
    public void smartUpdate(Object itemHandle, Map genericEvent, final boolean isSnapshot)
    {
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            
            ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                if (log.isDebugEnabled())
                {
                    // formatMap iterates the whole map, which is why it is kept behind the debug
                    // check.
                    log.debug((isSnapshot ? decodeString(-27250, 28179) : decodeString(-27249, -28945)) + decodeString(-27242, 20528) + item.getName() + decodeString(-27221, -32036) + listenerName + decodeString(-27255, -20056) + ItemUpdateDispatcher.formatMap(genericEvent));
                    log.trace(decodeString(-27233, -24367) + item);
                }
                // The map is handed to the item as received; any interpretation of its keys and
                // values happens in applyMapUpdate.
                item.applyMapUpdate(genericEvent, isSnapshot);
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Updates an Item with a real-time event.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartUpdate(Object, 
     * com.soldanor.interfaces.data.IndexedItemEvent, boolean)}.
     * 
     * @param itemHandle the handle of the target Item.
     * @param indexedItemEvent the IndexedItemEvent containing new values.
     * @param isSnapshot if the update refers to the <em>current</em> contents of the Item
     * or if it is a <em>modification</em> relative to the current contents of the Item.
     */
    public void smartUpdate(Object itemHandle, IndexedItemEvent indexedItemEvent, final boolean isSnapshot)
    {
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            
            ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                if (log.isDebugEnabled())
                {
                    // formatIndexedEvent visits every index up to getMaximumIndex, so its cost
                    // grows with the highest index rather than with the number of fields set.
                    log.debug((isSnapshot ? decodeString(-27250, 28179) : decodeString(-27249, -28945)) + decodeString(-27242, 20528) + item.getName() + decodeString(-27221, -32036) + listenerName + decodeString(-27255, -20056) + ItemUpdateDispatcher.formatIndexedEvent(indexedItemEvent));
                    log.trace(decodeString(-27233, -24367) + item);
                }
                // Applied synchronously, like the other handle-based updates.
                item.applyIndexedUpdate(indexedItemEvent, isSnapshot);
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27243, 21308) + listenerName + "", t);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Informs the Server that a snapshot of an Item is complete.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#endOfSnapshot(String)}.
     * 
     * @param itemName the name of the Item.
     */
    public void endOfSnapshot(final String itemName)
    {
        try
        {
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // Unlike the update tasks, this task receives only the dispatcher and the item,
                // not the name.
                executor.execute(itemName, new EndOfSnapshotTask(this, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27248, 6000) + listenerName + "", t);
        }
    }
    
    /**
     * Informs the Server that a snapshot of an Item is complete.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartEndOfSnapshot(Object)}.
     * 
     * @param itemHandle the handle of the target Item.
     */
    public void smartEndOfSnapshot(Object itemHandle)
    {
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            
            ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug(decodeString(-27253, -28383) + item.getName() + decodeString(-27221, -32036) + listenerName);
                    log.trace(decodeString(-27233, -24367) + item);
                }
                // The end-of-snapshot signal reaches the item immediately on this thread.
                item.endOfSnapshot();
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27251, -4115) + listenerName + "", t);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Asks the Server to clear the current Item snapshot.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#clearSnapshot(String)}.
     * 
     * @param itemName the name of the Item.
     */
    public void clearSnapshot(final String itemName)
    {
        try
        {
            final ServerItem item = resolveItem(itemName);
            if (item != null)
            {
                // Queued under the item name like the updates.
                executor.execute(itemName, new ClearSnapshotTask(this, item));
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27245, -32331) + listenerName + "", t);
        }
    }
    
    /**
     * Asks the Server to clear the current Item snapshot.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#smartClearSnapshot(Object)}.
     * 
     * @param itemHandle the handle of the target Item.
     */
    public void smartClearSnapshot(Object itemHandle)
    {
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            ServerItem item = resolveItemFromHandle(itemHandle);
            if (item != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug(decodeString(-27258, 18673) + item.getName() + decodeString(-27221, -32036) + listenerName);
                    log.trace(decodeString(-27233, -24367) + item);
                }
                // The clear is performed directly on the item, with no executor involvement.
                item.clearSnapshot();
            }
        }
        catch (RuntimeException | Error t)
        {
            log.error(decodeString(-27262, 895) + listenerName + "", t);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    
    /**
     * Reports a failure of the Data Adapter.
     * <BR>See {@link com.soldanor.interfaces.data.ItemEventListener#failure(Throwable)}.
     */
    @Override
    public void failure(Throwable exc)
    {
        // failure has no catch block, so an exception from logging or from FailureHandler.signal
        // reaches the caller; the finally block still restores the caller's loader.
        final ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            // Logged before signalling, so the failure is recorded even if signal itself throws.
            failureLog.error(decodeString(-27264, -1643) + listenerName + "", exc);
            FailureHandler.signal(decodeString(-27222, 30557));
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saveLoader);
        }
    }
    
    /**
     * Renders one field value for debug output and never throws on null, which gets its own
     * placeholder text from the table.
     */
    private static void appendValue(StringBuilder buf, Object value)
    {
        if (value == null)
        {
            buf.append(decodeString(-27254, 26614));
        }
        else if (value instanceof String)
        {
            buf.append((String) value);
        }
        else if (value instanceof byte[])
        {
            buf.append('[');
            // ISO-8859-1 maps each byte to exactly one char in 0..255, so no byte is dropped or
            // merged; for example the bytes 0x41 0x42 appear as [AB].
            buf.append(new String((byte[]) value, StandardCharsets.ISO_8859_1));
            buf.append(']');
        }
        else if (value instanceof ByteBuffer)
        {
            // Appends the buffer's own toString, which for java.nio buffers describes position,
            // limit and capacity rather than the content.
            buf.append(value);
        }
        else if (value instanceof DiffAlgorithm[])
        {
            // Arrays.toString lists the elements; appending the array directly would only print
            // its type and identity hash.
            buf.append(Arrays.toString((DiffAlgorithm[]) value));
        }
        else
        {
            buf.append(value);
        }
    }
    
    
    /**
     * Formats a raw Map for logging in the map's own iteration order; it is called only from
     * debug-guarded code inside try blocks, so an exception here is caught by the caller.
     */
    public static String formatMap(Map genericEvent)
    {
        Iterator<?> it = genericEvent.entrySet().iterator();
        StringBuilder buf = new StringBuilder();
        buf.append("");
        while (it.hasNext())
        {
            // A separator from the table is inserted whenever the buffer already holds more than
            // one character, which is how each later entry is divided from the text before it.
            if (buf.length() > 1)
            {
                buf.append(decodeString(-27259, -19859));
            }
            // The map is raw, so each entry is cast to a wildcard entry before its key and value
            // are read.
            Map.Entry<?,?> entry = (Map.Entry<?,?>) it.next();
            buf.append(entry.getKey());
            buf.append("");
            appendValue(buf, entry.getValue());
        }
        buf.append("");
        return buf.toString();
    }
    
    /**
     * Formats an ItemEvent by asking it for its field names and then each value; if getNames
     * returns null, the event's own toString is used instead.
     */
    public static String formatEvent(ItemEvent itemEvent)
    {
        Iterator<?> it = itemEvent.getNames();
        if (it != null)
        {
            StringBuilder buf = new StringBuilder();
            buf.append("");
            while (it.hasNext())
            {
                if (buf.length() > 1)
                {
                    // This separator uses a different table entry from the one formatMap and
                    // formatOldEvent use.
                    buf.append(decodeString(-27244, -5983));
                }
                // Names are cast to String, so an iterator yielding another type would throw
                // ClassCastException.
                String name = (String) it.next();
                buf.append(name);
                buf.append("");
                // Values are fetched one name at a time through getValue, so this reflects the
                // event's state at the moment of logging.
                appendValue(buf, itemEvent.getValue(name));
            }
            buf.append("");
            return buf.toString();
        }
        return itemEvent.toString();
    }
    
    /**
     * Same layout as formatEvent, but walks an Enumeration; a null Enumeration also falls back to
     * toString.
     */
    public static String formatOldEvent(OldItemEvent oldItemEvent)
    {
        Enumeration<?> it = oldItemEvent.getNames();
        if (it != null)
        {
            StringBuilder buf = new StringBuilder();
            buf.append("");
            while (it.hasMoreElements())
            {
                if (buf.length() > 1)
                {
                    buf.append(decodeString(-27259, -19859));
                }
                String name = (String) it.nextElement();
                buf.append(name);
                buf.append("");
                appendValue(buf, oldItemEvent.getValue(name));
            }
            buf.append("");
            return buf.toString();
        }
        return oldItemEvent.toString();
    }
    
    /**
     * Walks indexes 0 through getMaximumIndex inclusive; for example, a maximum of 3 visits 0, 1,
     * 2 and 3. Indexes whose name is null are skipped, so gaps in the event produce no output.
     */
    public static String formatIndexedEvent(IndexedItemEvent indexedItemEvent)
    {
        StringBuilder buf = new StringBuilder();
        buf.append("");
        for (int i = 0, len = indexedItemEvent.getMaximumIndex(); i <= len; i++)
        {
            String name = indexedItemEvent.getName(i);
            if (name != null)
            {
                if (buf.length() > 1)
                {
                    buf.append(decodeString(-27259, -19859));
                }
                buf.append(name);
                buf.append("");
                appendValue(buf, indexedItemEvent.getValue(i));
            }
        }
        buf.append("");
        // When the loop appended at most two characters, the event's own toString is returned
        // instead of the built text.
        if (buf.length() > 2)
        {
            return buf.toString();
        }
        return indexedItemEvent.toString();
    }

    // accessors used by the queued update tasks
    static Logger getLog()
    {
        // Gives the task classes the same logger as this class.
        return log;
    }

    static String getListenerName(ItemUpdateDispatcher dispatcher)
    {
        // Static and taking the dispatcher as an argument, so task code can read the private name
        // without a public getter.
        return dispatcher.listenerName;
    }

    /*
     * Splits a blob of length-prefixed pieces (the first length is given) into the table,
     * unmasking each piece with the given key; returns the next free slot.
     */
    private static int unpack(String[] table, int count, String blob, int pieceLength, int key)
    {
        // pos starts at -1 so the first increment lands on 0; on later passes the increment steps
        // over the length character just read. For example, with a first length of 5, the piece is
        // characters 0 to 4, pos moves to 5, and the char there gives the next length, whose piece
        // starts at 6.
        int blobLength = blob.length();
        int pos = -1;
        while (blobLength > 0)
        {
            pos++;
            // count advances per piece, and the caller's table must have room for every piece or
            // an ArrayIndexOutOfBoundsException is thrown.
            table[count++] = unmask(blob.substring(pos, pos + pieceLength), key);
            pos += pieceLength;
            if (pos >= blobLength)
            {
                return count;
            }
            // The next length is the code of a character, so a single piece can be up to 65535
            // characters long.
            pieceLength = blob.charAt(pos);
        }
        return count;
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles through seven fixed values by
     * position; for example position 8 gives 8 % 7 = 1 and so is XORed with key ^ 89.
     */
    private static String unmask(String piece, int key)
    {
        char[] chars = piece.toCharArray();
        int n = 0;
        // A do-while runs the body before testing the length, so the piece must hold at least one
        // character.
        do
        {
            int mask;
            switch (n % 7)
            {
                case 0: mask = 84; break;
                case 1: mask = 89; break;
                case 2: mask = 1; break;
                case 3: mask = 35; break;
                case 4: mask = 77; break;
                case 5: mask = 73; break;
                default: mask = 55; break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
        }
        while (n < chars.length);
        // Interning makes equal table strings share one instance.
        return new String(chars).intern();
    }

    /*
     * Returns the string of the table selected by id, unmasking it with the seed on first use.
     */
    private static String decodeString(int id, int seed)
    {
        // Only the low 16 bits of the XORed id are kept, giving an index into the 37-slot tables.
        int index = (id ^ 0xffff9589) & 0xffff;
        // An empty table slot yields an empty string and is not cached, so the check repeats on
        // every call for that index.
        if (stringTable[index] == null)
        {
            return "";
        }
        // Decoding runs at most once per slot under normal single-threaded use; later calls return
        // the cached string directly.
        if (stringCache[index] == null)
        {
            char[] chars = stringTable[index].toCharArray();
            int offset;
            // The first character's low byte selects an offset from a fixed 256-case table; byte
            // value 255 falls to the default case.
            switch (chars[0] & 0xff)
            {
                case 0: offset = 222; break;
                case 1: offset = 252; break;
                case 2: offset = 167; break;
                case 3: offset = 254; break;
                case 4: offset = 113; break;
                case 5: offset = 199; break;
                case 6: offset = 188; break;
                case 7: offset = 15; break;
                case 8: offset = 224; break;
                case 9: offset = 68; break;
                case 10: offset = 49; break;
                case 11: offset = 170; break;
                case 12: offset = 66; break;
                case 13: offset = 21; break;
                case 14: offset = 190; break;
                case 15: offset = 99; break;
                case 16: offset = 184; break;
                case 17: offset = 8; break;
                case 18: offset = 165; break;
                case 19: offset = 200; break;
                case 20: offset = 158; break;
                case 21: offset = 41; break;
                case 22: offset = 0; break;
                case 23: offset = 112; break;
                case 24: offset = 19; break;
                case 25: offset = 120; break;
                case 26: offset = 95; break;
                case 27: offset = 16; break;
                case 28: offset = 231; break;
                case 29: offset = 78; break;
                case 30: offset = 115; break;
                case 31: offset = 155; break;
                case 32: offset = 71; break;
                case 33: offset = 101; break;
                case 34: offset = 130; break;
                case 35: offset = 244; break;
                case 36: offset = 214; break;
                case 37: offset = 91; break;
                case 38: offset = 216; break;
                case 39: offset = 136; break;
                case 40: offset = 117; break;
                case 41: offset = 150; break;
                case 42: offset = 218; break;
                case 43: offset = 172; break;
                case 44: offset = 11; break;
                case 45: offset = 211; break;
                case 46: offset = 193; break;
                case 47: offset = 221; break;
                case 48: offset = 242; break;
                case 49: offset = 233; break;
                case 50: offset = 14; break;
                case 51: offset = 48; break;
                case 52: offset = 187; break;
                case 53: offset = 163; break;
                case 54: offset = 72; break;
                case 55: offset = 62; break;
                case 56: offset = 152; break;
                case 57: offset = 191; break;
                case 58: offset = 195; break;
                case 59: offset = 159; break;
                case 60: offset = 153; break;
                case 61: offset = 166; break;
                case 62: offset = 192; break;
                case 63: offset = 181; break;
                case 64: offset = 119; break;
                case 65: offset = 25; break;
                case 66: offset = 104; break;
                case 67: offset = 92; break;
                case 68: offset = 77; break;
                case 69: offset = 106; break;
                case 70: offset = 17; break;
                case 71: offset = 126; break;
                case 72: offset = 225; break;
                case 73: offset = 10; break;
                case 74: offset = 45; break;
                case 75: offset = 179; break;
                case 76: offset = 255; break;
                case 77: offset = 161; break;
                case 78: offset = 6; break;
                case 79: offset = 196; break;
                case 80: offset = 23; break;
                case 81: offset = 176; break;
                case 82: offset = 164; break;
                case 83: offset = 156; break;
                case 84: offset = 46; break;
                case 85: offset = 44; break;
                case 86: offset = 108; break;
                case 87: offset = 124; break;
                case 88: offset = 97; break;
                case 89: offset = 127; break;
                case 90: offset = 88; break;
                case 91: offset = 219; break;
                case 92: offset = 202; break;
                case 93: offset = 123; break;
                case 94: offset = 182; break;
                case 95: offset = 162; break;
                case 96: offset = 241; break;
                case 97: offset = 73; break;
                case 98: offset = 197; break;
                case 99: offset = 107; break;
                case 100: offset = 30; break;
                case 101: offset = 82; break;
                case 102: offset = 57; break;
                case 103: offset = 36; break;
                case 104: offset = 142; break;
                case 105: offset = 238; break;
                case 106: offset = 138; break;
                case 107: offset = 137; break;
                case 108: offset = 223; break;
                case 109: offset = 133; break;
                case 110: offset = 84; break;
                case 111: offset = 239; break;
                case 112: offset = 85; break;
                case 113: offset = 185; break;
                case 114: offset = 237; break;
                case 115: offset = 26; break;
                case 116: offset = 178; break;
                case 117: offset = 139; break;
                case 118: offset = 32; break;
                case 119: offset = 103; break;
                case 120: offset = 59; break;
                case 121: offset = 86; break;
                case 122: offset = 245; break;
                case 123: offset = 75; break;
                case 124: offset = 47; break;
                case 125: offset = 122; break;
                case 126: offset = 4; break;
                case 127: offset = 204; break;
                case 128: offset = 247; break;
                case 129: offset = 183; break;
                case 130: offset = 3; break;
                case 131: offset = 143; break;
                case 132: offset = 114; break;
                case 133: offset = 60; break;
                case 134: offset = 125; break;
                case 135: offset = 208; break;
                case 136: offset = 2; break;
                case 137: offset = 149; break;
                case 138: offset = 206; break;
                case 139: offset = 250; break;
                case 140: offset = 110; break;
                case 141: offset = 227; break;
                case 142: offset = 168; break;
                case 143: offset = 93; break;
                case 144: offset = 102; break;
                case 145: offset = 198; break;
                case 146: offset = 205; break;
                case 147: offset = 74; break;
                case 148: offset = 35; break;
                case 149: offset = 5; break;
                case 150: offset = 253; break;
                case 151: offset = 80; break;
                case 152: offset = 226; break;
                case 153: offset = 129; break;
                case 154: offset = 61; break;
                case 155: offset = 135; break;
                case 156: offset = 246; break;
                case 157: offset = 67; break;
                case 158: offset = 69; break;
                case 159: offset = 109; break;
                case 160: offset = 132; break;
                case 161: offset = 180; break;
                case 162: offset = 131; break;
                case 163: offset = 37; break;
                case 164: offset = 215; break;
                case 165: offset = 171; break;
                case 166: offset = 55; break;
                case 167: offset = 94; break;
                case 168: offset = 186; break;
                case 169: offset = 98; break;
                case 170: offset = 201; break;
                case 171: offset = 230; break;
                case 172: offset = 12; break;
                case 173: offset = 13; break;
                case 174: offset = 177; break;
                case 175: offset = 145; break;
                case 176: offset = 76; break;
                case 177: offset = 40; break;
                case 178: offset = 7; break;
                case 179: offset = 64; break;
                case 180: offset = 9; break;
                case 181: offset = 212; break;
                case 182: offset = 147; break;
                case 183: offset = 1; break;
                case 184: offset = 243; break;
                case 185: offset = 31; break;
                case 186: offset = 118; break;
                case 187: offset = 52; break;
                case 188: offset = 63; break;
                case 189: offset = 56; break;
                case 190: offset = 249; break;
                case 191: offset = 236; break;
                case 192: offset = 251; break;
                case 193: offset = 169; break;
                case 194: offset = 34; break;
                case 195: offset = 51; break;
                case 196: offset = 248; break;
                case 197: offset = 50; break;
                case 198: offset = 39; break;
                case 199: offset = 140; break;
                case 200: offset = 87; break;
                case 201: offset = 232; break;
                case 202: offset = 22; break;
                case 203: offset = 43; break;
                case 204: offset = 240; break;
                case 205: offset = 121; break;
                case 206: offset = 235; break;
                case 207: offset = 28; break;
                case 208: offset = 151; break;
                case 209: offset = 42; break;
                case 210: offset = 58; break;
                case 211: offset = 81; break;
                case 212: offset = 203; break;
                case 213: offset = 229; break;
                case 214: offset = 18; break;
                case 215: offset = 70; break;
                case 216: offset = 89; break;
                case 217: offset = 144; break;
                case 218: offset = 141; break;
                case 219: offset = 213; break;
                case 220: offset = 228; break;
                case 221: offset = 29; break;
                case 222: offset = 83; break;
                case 223: offset = 174; break;
                case 224: offset = 234; break;
                case 225: offset = 65; break;
                case 226: offset = 38; break;
                case 227: offset = 210; break;
                case 228: offset = 116; break;
                case 229: offset = 33; break;
                case 230: offset = 105; break;
                case 231: offset = 134; break;
                case 232: offset = 90; break;
                case 233: offset = 173; break;
                case 234: offset = 111; break;
                case 235: offset = 79; break;
                case 236: offset = 100; break;
                case 237: offset = 20; break;
                case 238: offset = 175; break;
                case 239: offset = 207; break;
                case 240: offset = 54; break;
                case 241: offset = 24; break;
                case 242: offset = 160; break;
                case 243: offset = 128; break;
                case 244: offset = 148; break;
                case 245: offset = 154; break;
                case 246: offset = 157; break;
                case 247: offset = 209; break;
                case 248: offset = 217; break;
                case 249: offset = 189; break;
                case 250: offset = 146; break;
                case 251: offset = 27; break;
                case 252: offset = 194; break;
                case 253: offset = 53; break;
                case 254: offset = 96; break;
                default: offset = 220; break;
            }
            // Subtracting the offset can go negative, so 256 is added to stay in 0..255; for
            // example a low seed byte of 10 with an offset of 30 gives -20, then 236.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0)
            {
                evenKey += 256;
            }
            // The odd-position key comes from the second byte of the seed, derived the same way as
            // the even one.
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0)
            {
                oddKey += 256;
            }
            // Characters at even positions use evenKey and those at odd positions use oddKey, so
            // the two halves evolve independently.
            for (int n = 0; n < chars.length; n++)
            {
                if (n % 2 == 0)
                {
                    chars[n] = (char) (chars[n] ^ evenKey);
                    // After each char the key is rotated right by three bits within a byte and
                    // XORed with the decoded char, so every key depends on all earlier chars of
                    // its parity; for example a key of 1 becomes 32 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
                }
                else
                {
                    chars[n] = (char) (chars[n] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
                }
            }
            // Stored interned so repeated lookups of the same slot return the same instance.
            stringCache[index] = new String(chars).intern();
        }
        // Returns the cached value, which is filled on first use and reused thereafter.
        return stringCache[index];
    }
}
