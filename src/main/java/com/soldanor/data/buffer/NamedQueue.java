package com.soldanor.data.buffer;

import com.soldanor.dispatch.AbstractSubscription;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A named queue of updates, taken in order of their sequence numbers.
 */
public class NamedQueue extends PriorityQueue<AbstractSubscription>
{
    private final String name;

    public NamedQueue(String name)
    {
        super(Comparator.comparingLong(AbstractSubscription::getSequence));
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name + super.toString();
    }
}
