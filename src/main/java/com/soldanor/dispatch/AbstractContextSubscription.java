package com.soldanor.dispatch;

import com.soldanor.buffer.StringText;
import com.soldanor.buffer.Text;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An update of an item whose field values are turned into entries on demand.
 */
public abstract class AbstractContextSubscription extends AbstractSubscription {


    /** Stands for a field that the update leaves null. */
    protected static final Text nullEntry = new StringText("");

    /** Whether the entries are found by getEntry when first asked for, rather than by populate. */
    protected final boolean lazy = true;

    protected final ItemRecord item;
    protected final Mode mode;
    protected final ItemContext itemContext;
    private final long sequence;

    /**
     * @param isFirstSubscription whether the update is the item's snapshot
     */
    protected AbstractContextSubscription(ItemRecord item, long itemTimestamp, boolean isFirstSubscription, Mode mode, ItemContext itemContext) {
        super(item.id, itemTimestamp, isFirstSubscription, Map.of());
        this.item = item;
        this.mode = mode;
        this.itemContext = itemContext;
        this.sequence = item.nextSequence();
    }

    /** Finds the entries of all fields at once. */
    public abstract void populate(boolean ignoreChanged);

    /** Returns the entry of the named field, or null. */
    public abstract Text getEntry(String fieldName);

    @Override
    public Text getField(String name) {
        return getEntry(name);
    }

    @Override
    public long getSequence() {
        return sequence;
    }

    /** Returns the entry for a field value: its text (bytes are read as UTF-8). */
    protected Text findEntry(Object value, String fieldName, boolean ignoreChanged) {
        if (value instanceof byte[])
            return new StringText(new String((byte[]) value, StandardCharsets.UTF_8));
        return new StringText(value.toString());
    }
}
