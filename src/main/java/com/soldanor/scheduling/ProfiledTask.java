package com.soldanor.scheduling;

import java.util.concurrent.Callable;

/**
 * Delay task that, when called on a {@link WorkerThread2}, runs with the
 * thread's counter cleared and restored afterwards.
 */
public abstract class ProfiledTask<V> extends Delay implements Callable<V> {
	/**
	 * Runs the task on the given {@link WorkerThread2}, clearing its counter
	 * during the execution.
	 */
	public V runInstrumented(WorkerThread2 instrumentedThread) {
		// The value read before the execution is handed back afterwards.
		int nanosRead = remainingTime(instrumentedThread);
		// The task starts with the counter at zero, so only its own execution is counted.
		WorkerThread2.setCounter(instrumentedThread, 0L);

		try {
			return execute();
		} finally {
			// This runs in finally, so the value read before clearing is handed back even if
			// execute throws.
			reschedule(instrumentedThread, nanosRead);
		}
	}
	
	@Override
	public V call() {
		Thread thread = Thread.currentThread();
		if (thread instanceof WorkerThread2) {
			return runInstrumented((WorkerThread2) thread);
		}
		// Threads other than WorkerThread2 run execute directly, with no counter handling.
		return execute();
	}
	
	public abstract V execute();

	public ProfiledTask(boolean ownRunnerSet) {
		super(ownRunnerSet);
	}

}
