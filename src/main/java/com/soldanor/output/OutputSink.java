package com.soldanor.output;

import com.soldanor.buffer.StringText;
import com.soldanor.buffer.Text;
import com.soldanor.delivery.SinkEvent;

/**
 * Destination of the field values sent to a client, with the markers that stand for values not sent as such.
 */
public class OutputSink
{
    /** A field whose value did not change. */
    public static final Text UNCHANGED = new StringText("");

    /** A field whose value is null. */
    public static final Text NULL_VALUE = new StringText(Text.hashSeparator);

    /** The value a field holds before its first update. */
    public static final Text INITIAL = new StringText("");

    /** A field whose value is the empty string. */
    public static final Text EMPTY_VALUE = new StringText("");

    /** The writer of the client's lines. */
    public final UpdateWriter writer;

    private SinkEvent lastEvent;
    private int discarded;
    private int conflated;

    public OutputSink(UpdateWriter writer)
    {
        this.writer = writer;
    }

    /** Takes note of an event of the item's update stream. */
    public void send(SinkEvent event)
    {
        lastEvent = event;
    }

    public SinkEvent getLastEvent()
    {
        return lastEvent;
    }

    public void reportDiscarded(int count)
    {
        discarded += count;
    }

    public void reportConflated(int count)
    {
        conflated += count;
    }

    public int getDiscarded()
    {
        return discarded;
    }

    public int getConflated()
    {
        return conflated;
    }
}
