package com.soldanor.delivery.command;

import com.soldanor.buffer.Text;
import com.soldanor.dispatch.AbstractSubscription;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.output.UpdateWriter;
import com.soldanor.output.table.TableInfo;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.util.buffer.BufferConfig;
import com.soldanor.util.log.ErrorReporter;

import java.util.ArrayList;

/**
 * Holds the current values of the fields of an item and collects the values to be sent.
 */
abstract class Dispatcher
{
    protected final String[] fields;

    protected Text[] current;

    private TableInfo table;

    private int pending;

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

    /**
     * @return the dispatcher of the given item: it sends the changes of each update
     */
    static Dispatcher create (TaskContext executor, BufferConfig config, ItemContext descriptor,
            ClientContext context, ErrorReporter errorHandler)
    {
        Dispatcher dispatcher = new DeltaFieldUpdater (descriptor.getFields (), false, null);
        dispatcher.table = descriptor.getTable ();
        return dispatcher;
    }

    /** Takes the field values of the given update as the current ones. */
    public void dispatch (AbstractSubscription update)
    {
        for (int column = 0; column < fields.length; ++ column)
        {
            current [column] = update.getField (fields [column]);
        }
        pending ++;
    }

    /** @return the number of updates taken since the last flush */
    public int getPendingCount ()
    {
        return pending;
    }

    /** Takes the update of the given task on its own. */
    public void schedule (UpdateTask task)
    {
        dispatch (task.update);
    }

    /** Writes the line of the updates taken since the last flush, if any. */
    public void flush (UpdateWriter writer, int maxBatchSize)
    {
        if (pending == 0)
        {
            return;
        }
        ArrayList<Text> values = new ArrayList<Text> ();
        collectValues (values, null);
        writer.update (table, values, false);
        swapBuffers ();
        pending = 0;
    }

    /** Forgets the updates taken since the last flush. */
    public void resetState ()
    {
        pending = 0;
    }
}
