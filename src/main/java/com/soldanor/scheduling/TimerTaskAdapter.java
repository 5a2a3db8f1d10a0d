package com.soldanor.scheduling;

import java.util.TimerTask;

/**
 * Simple wrapper used to make a {@link TimerTask} look like a
 * {@link TimerListener}.
 */
class TimerTaskAdapter implements TimerListener {

	final TimerTask task;
	final TimerService owner;
	
	TimerTaskAdapter(TimerService owner, TimerTask timerTask) {
		this.owner = owner;
		this.task = timerTask;
	}
	
	@Override
	public void onTimer(long missed) {
		// missed is ignored, so the task runs exactly once per notification.
		task.run();
	}

}
