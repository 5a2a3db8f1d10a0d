package com.soldanor.buffer;

/**
 * An asynchronous task that may fail with one of three exceptions; its failure is delivered
 * to {@link FailureHandler}s.
 */
public class Task extends AsyncBase<Object> {
	private Exception invalidArgument = null;
	private Exception schedulingImpossible = null;
	private Exception notRunning = null;

	public Task(String name) {
		super(name);
	}

	@Override
	void reset() {
		super.reset();
		this.invalidArgument = null;
		this.schedulingImpossible = null;
		this.notRunning = null;
	}

	@Override
	boolean isDone() {
		return this.invalidArgument != null || this.schedulingImpossible != null || this.notRunning != null
			|| super.isDone();
	}

	/** Records the failure; only one of the exceptions is expected to be non-null. */
	public void fail(Exception invalidArgument, Exception schedulingImpossible, Exception notRunning) {
		synchronized (getQueue(this)) {
			assert !isCancelled(this);
			reset();
			this.invalidArgument = invalidArgument;
			this.schedulingImpossible = schedulingImpossible;
			this.notRunning = notRunning;
		}
		notifyWaiters(this);
	}

	private void deliverFailure(FailureHandler handler) {
		if (isCancelled(this)) return;
		if (!isDelivering(this)) {
			try {
				setDelivering(this, true);
				handler.onFailure(this.invalidArgument, this.schedulingImpossible, this.notRunning,
					getRuntimeException(this), getError(this));
			} finally {
				setDelivering(this, false);
			}
		}
	}

	/** Delivers the failure at once if the task is done, otherwise when it is. */
	public void addListener(FailureHandler handler) {
		synchronized (getQueue(this)) {
			if (isComplete(this)) {
				deliverFailure(handler);
			} else {
				getQueue(this).add(new CallbackRunner(this, handler));
			}
		}
	}

	static void deliverFailure(Task task, FailureHandler handler) {
		task.deliverFailure(handler);
	}
}
