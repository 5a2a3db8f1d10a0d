package com.soldanor.buffer;

/**
 * An asynchronous operation result that may also fail with a checked exception.
 * 
 * @param <RET> The operation's result type.
 * @param <E1> The operation's checked exception type.
 */
public class ResultFuture<RET,E1 extends Exception> extends AsyncBase<RET> {
	private E1 error = null;
	
	public ResultFuture(String name) {
		super(name);
	}
	
	@Override
	void reset() {
		super.reset();
		this.error = null;
	}

	@Override
	boolean isDone() {
		// A recorded error completes the operation even when the base result is unset.
		return this.error != null || super.isDone();
	}

	public void fail(E1 error) {
		synchronized (getQueue(this)) {
			assert isLockHeld(this);
			try {
				assert !isCancelled(this);
				// reset clears any earlier state before the error is stored.
				reset();
				this.error = error;
			} finally {
				assert isLockHeld(this);
			}
		}
		// Listeners are notified only after the lock is released.
		notifyWaiters(this);
	}

	private void notifyListener(ErrorHandler handler) {
		if (isCancelled(this)) return;
	
		if (!isDelivering(this)) {
			try {
				assert !isDelivering(this);
				// The flag is cleared in finally, even if the handler throws.
				setDelivering(this, true);
				handler.onError(this.error, getRuntimeException(this), getError(this));
			} finally {
				setDelivering(this, false);
			}
		}
	}

	/**
	 * Registers a handler for the failure outcome.
	 * If the operation is ready, the handler is notified at once;
	 * otherwise it is queued as a listener.
	 * 
	 * @param handler the callback
	 */
	public void addListener(ErrorHandler handler) {
		synchronized (getQueue(this)) {
			assert isLockHeld(this);
			try {
				if (isComplete(this)) {
					// nothing may be queued once the operation is ready
					assert getQueue(this).isEmpty();
					// Here the handler runs while the listener lock is still held.
					notifyListener(handler);
				} else {
					getQueue(this).add(new Subscription(this, handler));
				}
			} finally {
				assert isLockHeld(this);
			}
		}
	}

	static void notifyListenerOf(ResultFuture<?,?> future, ErrorHandler handler) {
		future.notifyListener(handler);
	}

}
