/*
 * Turns each update's field values into per-column outputs by comparing them with the values held
 * from last time. Unchanged values become UNCHANGED, removed ones NULL_VALUE, and new or differing
 * ones go through encode. collectValues reads the inherited current array against previous.
 * previous changes only in swapBuffers, so a swap between updates is what moves the baseline
 * forward.
 */
package com.soldanor.delivery.command;

import com.soldanor.buffer.Text;
import com.soldanor.output.OutputSink;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.init.DebugFlag;

import java.util.ArrayList;

/**
 * Computes the per-field deltas between consecutive updates.
 */
class DeltaFieldUpdater extends Dispatcher
{
    /**
     * Baseline per column; INITIAL or null until the first swap.
     */
    private Text[] previous;
    
    private DeltaFieldUpdater (String[] fieldNames, boolean resize)
    {
        super (fieldNames, null);
        previous = new Text [fieldNames.length];
        
        // Needs previous allocated first, since initValues writes into it.
        initValues (resize);
    }
    
    @Override
    public boolean isDelta ()
    {
        return true;
    }

    @Override
    public void collectValues (final ArrayList<Text> values, final ItemContext context)
    {
    	DebugFlag[] flags = SnapshotBuffer.getBuffer();

        for (int column = 0; column < fields.length; ++ column)
        {
            Text next = current[column];
            Text delta = computeValue (previous [column], next, context, column);
            assert delta != null;
            values.add (delta);
            if (flags != null)
            {
                break;
            }
        }
    }

    /**
     * @param previous
     *            The previous value of the field
     * @param current
     *            The current value of the field
     * @param context
     *            The item context data associated with the update
     * @param columnNumber
     *            The number of the column the value remains in
     */
    protected Text computeValue (final Text previous, final Text current, final ItemContext context, final int columnNumber)
    {
        Text delta;
        
        // Compared by reference first, so the same Text object, or two nulls, count as unchanged
        // before any null check. For example, both null gives UNCHANGED, not NULL_VALUE.
        if (current == previous)
        {
            // identical
            delta = OutputSink.UNCHANGED;
        }
        else if (current == null)
        {
            // removal
            delta = OutputSink.NULL_VALUE;
        }
        else if (previous == null)
        {
            // absence
            delta = encode (current);
        }
        else if (previous == OutputSink.INITIAL)
        {
            // initialization
            delta = encode (current);
        }
        else if (current.equals (previous))
        {
            // Equal content held in different objects is still reported as unchanged.
            delta = OutputSink.UNCHANGED;
        }
        else
        {
            delta = computeDiff (previous, current, context, columnNumber);
        }
        
        return delta;
    }

    /**
     * Ignores previous and sends the full encoded current value; subclasses may override this
     * protected hook to send a real difference.
     */
    protected Text computeDiff (final Text previous, final Text current, final ItemContext context, final int columnNumber)
    {
        assert previous != null && current != null;
        return encode (current);
    }
    
    @Override
    public void swapBuffers ()
    {
        // Exchanging the array references makes the values just collected the next baseline
        // without copying. The old baseline array is handed back as current.
        Text[] temp = previous;
        previous = current;
        current = temp;
        super.swapBuffers ();
    }

    private void initValues (boolean resize)
    {
        DebugFlag[] flags = SnapshotBuffer.getBuffer();

        for (int column = 0; column < fields.length; ++ column)
        {
            // Either start gives the full encoded value for a non-null current. For a null
            // current, a null baseline gives UNCHANGED, while INITIAL gives NULL_VALUE.
            if (resize)
            {
                previous [column] = null;
                if (flags != null)
                {
                    previous [column] = OutputSink.INITIAL;
                }
            }
            else
            {
                previous [column] = OutputSink.INITIAL;
            }
            if (flags != null)
            {
                break;
            }
        }
    }

    DeltaFieldUpdater (String[] fieldNames, boolean resize, UpdaterTag tag)
    {
        this (fieldNames, resize);
    }
}
