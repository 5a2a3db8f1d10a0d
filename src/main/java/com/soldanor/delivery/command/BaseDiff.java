package com.soldanor.delivery.command;

import com.soldanor.buffer.Text;
import com.soldanor.dispatch.DispatchContext;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DiffAlgorithm;

/**
 * A way of expressing a field value as a difference from its previous value.
 */
public abstract class BaseDiff
{
    private final String name;

    private final DiffAlgorithm algorithm;

    private final int level;

    protected BaseDiff(String prefix, String name, DiffAlgorithm algorithm, int level)
    {
        this.name = prefix + name;
        this.algorithm = algorithm;
        this.level = level;
    }

    public abstract boolean isLossless();

    public abstract boolean isDeltaEnabled();

    protected abstract boolean canDiff(Text one, Text two, DispatchContext context);

    protected abstract String computeDiff(Text one, Text two, DispatchContext context, Logger log);

    protected abstract boolean isUsable(String diff, Text other);

    /**
     * Returns the difference that turns one into two, or null if none is possible or worth sending.
     */
    public String diff(Text one, Text two, DispatchContext context, Logger log)
    {
        if (!canDiff(one, two, context))
        {
            return null;
        }
        String diff = computeDiff(one, two, context, log);
        if (diff == null || !isUsable(diff, two))
        {
            return null;
        }
        return diff;
    }
}
