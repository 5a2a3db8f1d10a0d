package com.soldanor.delivery.command;

/**
 * Writes a delta as a sequence of copy, add and delete operations on a base string.
 */
abstract class DeltaWriter
{
    protected final StringBuilder output;

    DeltaWriter(EncoderTag tag)
    {
        output = new StringBuilder();
    }

    public abstract void delete(int count);

    public abstract void add(String s);

    public abstract void copy(int count);

    public String build()
    {
        return output.toString();
    }
}
