/*
 * Periodic timer entry: schedule stores the due time and period and enqueues the entry, and each
 * fire calls the owner's onTimer with zero, then advances the due time by one period.
 */
package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.TimerEntry;
import com.soldanor.kernel.scheduling.impl.TimerQueue;

/**
 * Periodic timer event that notifies its owner on each firing until detached.
 */
class ScheduledTick extends TimerEntry {
	
	private TimerListener owner;
	private long nextDue;
	private long period;
	
	private ScheduledTick(TimerQueue allocator, TimerListener owner) {
		super(allocator, false);
		this.owner = owner;
	}
	
	public void schedule(long nextDue, long period) {
		this.nextDue = nextDue;
		this.period = period;
		enqueue(nextDue);
	}
	
	public void detach() {
		this.owner = null;
	}
	
	@Override
	public long pollDelay() {
		// Returns -1 after detach, otherwise the current due time.
		return owner == null ? -1 : nextDue;
	}
	
	@Override
	public void fire() {
		owner.onTimer(0);
		nextDue += period;
	}
	
	@Override
	public void cleanup() {}
		
}
