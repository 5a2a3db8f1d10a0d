package com.soldanor.delivery.command;

import com.soldanor.buffer.Text;
import com.soldanor.dispatch.ItemContext;

import java.util.ArrayList;

/**
 * Holds the current values of the fields of an item and collects the values to be sent.
 */
abstract class Dispatcher
{
    protected final String[] fields;

    protected Text[] current;

    protected Dispatcher (String[] fieldNames, UpdaterTag tag)
    {
        fields = fieldNames;
        current = new Text [fieldNames.length];
    }

    public boolean isDelta ()
    {
        return false;
    }

    public abstract void collectValues (ArrayList<Text> values, ItemContext context);

    public void swapBuffers ()
    {
    }

    protected Text encode (Text value)
    {
        return value;
    }
}
