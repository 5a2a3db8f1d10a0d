package com.soldanor.dispatch;

import com.soldanor.interfaces.metadata.Mode;

import java.util.Map;

/**
 * The tag that ends the snapshot of an item.
 */
public class TaggedSubscription extends AbstractSubscription
{
    private final long sequence;

    public TaggedSubscription(String itemName, long sequence, Mode mode)
    {
        super(itemName, 0L, true, Map.of());
        this.sequence = sequence;
    }

    @Override
    public long getSequence()
    {
        return sequence;
    }
}
