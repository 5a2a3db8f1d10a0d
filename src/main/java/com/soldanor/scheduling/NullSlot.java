/*
 * DelayedTask's EMPTY marker; running it fails when assertions are enabled.
 */
package com.soldanor.scheduling;

final class NullSlot implements TimedAction
{
    @Override
    public void execute(final long interval)
    {
        assert false;
    }

}
