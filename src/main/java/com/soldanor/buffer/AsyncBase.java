package com.soldanor.buffer;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The outcome of an asynchronous operation: a result, or a failure recorded by a subclass,
 * a RuntimeException or an Error. Listeners registered before the outcome is known wait in
 * a queue, which is also the lock of the object, and are run once it is set.
 *
 * @param <RET> The operation's result type.
 */
public abstract class AsyncBase<RET> {

	private final String name;
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private RET result = null;
	private RuntimeException runtimeException = null;
	private Error error = null;
	private boolean cancelled = false;
	private boolean delivering = false;

	AsyncBase(String name) {
		this.name = name;
	}

	void reset() {
		this.result = null;
		this.runtimeException = null;
		this.error = null;
	}

	boolean isDone() {
		return this.result != null || this.runtimeException != null || this.error != null;
	}

	public void setResult(RET result) {
		synchronized (queue) {
			assert !cancelled;
			reset();
			this.result = result;
		}
		notifyWaiters(this);
	}

	public void setRuntimeException(RuntimeException exception) {
		synchronized (queue) {
			assert !cancelled;
			reset();
			this.runtimeException = exception;
		}
		notifyWaiters(this);
	}

	public void setError(Error error) {
		synchronized (queue) {
			assert !cancelled;
			reset();
			this.error = error;
		}
		notifyWaiters(this);
	}

	/** Drops the waiting listeners; none is notified from now on. */
	public void cancel() {
		synchronized (queue) {
			this.cancelled = true;
			queue.clear();
		}
	}

	/** Runs, outside the lock, the listeners that were waiting for the outcome. */
	static void notifyWaiters(AsyncBase<?> future) {
		ArrayList<Runnable> waiting;
		synchronized (future.queue) {
			waiting = new ArrayList<Runnable>(future.queue);
			future.queue.clear();
		}
		for (Runnable listener : waiting) {
			listener.run();
		}
	}

	static void dispatch(AsyncBase<?> owner, DispatchRequest request) {
		request.dispatch(owner);
	}

	static LinkedList<Runnable> getQueue(AsyncBase<?> future) {
		return future.queue;
	}

	static boolean isLockHeld(AsyncBase<?> future) {
		return Thread.holdsLock(future.queue);
	}

	static boolean isCancelled(AsyncBase<?> future) {
		return future.cancelled;
	}

	static boolean isComplete(AsyncBase<?> future) {
		return future.isDone();
	}

	static boolean isDelivering(AsyncBase<?> future) {
		return future.delivering;
	}

	static void setDelivering(AsyncBase<?> future, boolean delivering) {
		future.delivering = delivering;
	}

	static <T> T getResult(AsyncBase<T> future) {
		return future.result;
	}

	static RuntimeException getRuntimeException(AsyncBase<?> future) {
		return future.runtimeException;
	}

	static Error getError(AsyncBase<?> future) {
		return future.error;
	}

	/** The name the operation was created with. */
	static String getContext(AsyncBase<?> future) {
		return future.name;
	}
}
