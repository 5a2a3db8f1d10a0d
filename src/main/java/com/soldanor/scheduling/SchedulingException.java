package com.soldanor.scheduling;

/**
 * Signals that a task expired before it could run.
 */
public class SchedulingException extends Exception
{
    private final boolean expiredBefore;

    public SchedulingException(final String description, final boolean expiredBefore)
    {
        super(description);
        this.expiredBefore = expiredBefore;
    }

    /**
     * @return true if the task had already expired when the future was registered
     */
    public boolean isExpiredBefore()
    {
        return this.expiredBefore;
    }
}
