package com.soldanor.engine.table;

import com.soldanor.data.DataException;
import com.soldanor.data.buffering.BufferLimit;
import com.soldanor.metadata.DataItemName;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.session.ItemSubscription;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;
import com.soldanor.util.InconsistencyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table of a subscription request: the subscriptions of one group id.
 */
public class ItemGroup {

    private final int id;
    private final BufferLimit buffer;
    private final List<ItemSubscription> subscriptions = new ArrayList<>();
    private boolean added;
    private TaskContext taskContext;
    private int timestamped;

    public ItemGroup(int id, BufferLimit buffer) {
        this.id = id;
        this.buffer = buffer;
    }

    /**
     * Makes a group whose one subscription the group builds itself from the given settings.
     */
    public static ItemGroup create(int id, String filter, AsciiString mode, AsciiString schema,
            String[] fields, int[] bufferSizes, long[] minTimes, AsciiString dataAdapter, String[] items,
            DataItemName config, AsciiString commandSchema, Boolean high, Boolean low, Integer latency,
            Boolean withExternalMeta, Boolean withExternalFormat, boolean isCreatedByRecovery,
            TaskContext taskContext) throws RequestException, DataException {
        ItemGroup group = new ItemGroup(id, null);
        try {
            group.subscriptions.add(new ItemSubscription(id, filter, mode, schema, fields, dataAdapter, items,
                    bufferSizes, minTimes, commandSchema, config));
        } catch (InconsistencyException e) {
            throw new DataException(e.getMessage());
        }
        group.setTaskContext(taskContext);
        return group;
    }

    public void setTaskContext(TaskContext taskContext) throws RequestException {
        this.taskContext = taskContext;
    }

    public void setTimestamped(int timestamped) throws RequestException {
        this.timestamped = timestamped;
    }

    /** @return true when the group built its subscriptions itself, false when they were added to it */
    public boolean isPrepared() {
        return !added;
    }

    public void addSubscription(ItemSubscription subscription) {
        subscriptions.add(subscription);
        added = true;
    }

    public Iterator<ItemSubscription> subscriptions() {
        return subscriptions.iterator();
    }
}
