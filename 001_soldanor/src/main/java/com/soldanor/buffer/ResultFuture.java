package com.soldanor.buffer;

/**
 * An asynchronous operation result that may also fail with a checked exception.
 * 
 * @param <RET> The operation's result type.
 * @param <E1> The operation's checked exception type.
 */
public class ResultFuture<RET,E1 extends Exception> extends AsyncBase<RET> {
	private E1 error = null;
	
	public ResultFuture(String Name) {
		super(Name);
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
		synchronized (getListeners(this)) {
			assert isLockHeld(this);
			try {
				assert !isComplete(this);
				// reset clears any earlier state before the error is stored.
				reset();
				this.error = error;
			} finally {
				assert isLockHeld(this);
			}
		}
		// Listeners are notified only after the lock is released.
		notifyListeners(this);
	}

	private void notifyListener(ErrorHandler handler) {
		if (isComplete(this)) return;
	
		if (!isDispatching(this)) {
			try {
				assert !isNotifying(this);
				// The flag is cleared in finally, even if the handler throws.
				setNotifying(this, true);
				handler.onError(this.error, getRuntimeException(this), getError(this));
			} finally {
				setNotifying(this, false);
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
		synchronized (getListeners(this)) {
			assert isLockHeld(this);
			try {
				if (isReady(this)) {
					// nothing may be queued once the operation is ready
					assert getListeners(this).isEmpty();
					// Here the handler runs while the listener lock is still held.
					notifyListener(handler);
				} else {
					getListeners(this).add(new Subscription(this, handler));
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
