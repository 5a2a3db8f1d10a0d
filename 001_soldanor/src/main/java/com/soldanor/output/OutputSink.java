package com.soldanor.output;

import com.soldanor.buffer.StringText;
import com.soldanor.buffer.Text;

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
}
