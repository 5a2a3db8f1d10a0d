package com.soldanor.dispatch;

import com.soldanor.buffer.Text;

import java.util.Map;

/**
 * An update dispatched to a subscription, numbered in sequence.
 */
public abstract class AbstractSubscription implements Record
{
    private final String itemName;
    private final long timestamp;
    private final boolean snapshot;
    private final Map<String, Text> fields;

    protected AbstractSubscription()
    {
        this(null, 0L, false, Map.of());
    }

    protected AbstractSubscription(String itemName, long timestamp, boolean snapshot, Map<String, Text> fields)
    {
        this.itemName = itemName;
        this.timestamp = timestamp;
        this.snapshot = snapshot;
        this.fields = fields;
    }

    public abstract long getSequence();

    public String getItemName()
    {
        return itemName;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /** @return true when the update is part of the item's snapshot */
    public boolean isSnapshot()
    {
        return snapshot;
    }

    @Override
    public Text getField(String name)
    {
        return fields.get(name);
    }
}
