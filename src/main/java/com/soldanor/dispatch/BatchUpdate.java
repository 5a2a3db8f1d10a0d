package com.soldanor.dispatch;

import com.soldanor.buffer.Text;
import com.soldanor.interfaces.metadata.Mode;

import java.util.Arrays;
import java.util.Map;

/**
 * Updates of an item sent together; its fields are those of its last update.
 */
public class BatchUpdate extends AbstractSubscription
{
    private final long sequence;
    private final Mode mode;
    private final AbstractSubscription[] updates;

    public BatchUpdate(String itemName, long sequence, Mode mode, AbstractSubscription[] updates)
    {
        super(itemName, updates.length == 0 ? 0L : updates[0].getTimestamp(),
                updates.length > 0 && updates[0].isSnapshot(), Map.of());
        this.sequence = sequence;
        this.mode = mode;
        this.updates = updates;
    }

    @Override
    public long getSequence()
    {
        return sequence;
    }

    @Override
    public Text getField(String name)
    {
        return updates.length == 0 ? null : updates[updates.length - 1].getField(name);
    }

    /**
     * @return the updates of this batch in batches of at most {@code max} updates; a batch of one is
     *         the update itself
     */
    public AbstractSubscription[] split(int max)
    {
        int size = Math.max(max, 1);
        AbstractSubscription[] parts = new AbstractSubscription[(updates.length + size - 1) / size];
        for (int i = 0; i < parts.length; i++)
        {
            AbstractSubscription[] part = Arrays.copyOfRange(updates, i * size,
                    Math.min(updates.length, (i + 1) * size));
            parts[i] = part.length == 1 ? part[0] : new BatchUpdate(getItemName(), sequence, mode, part);
        }
        return parts;
    }
}
