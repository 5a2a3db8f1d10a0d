package com.soldanor.scheduling;

import com.soldanor.refcache.OrderedQueue;
import com.soldanor.refcache.QueueEntry;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queue of tasks waiting for execution.
 * 
 * <p>Head entries of the queue can be subjected to expiration checks
 * according to an optional timeout.</p>
 * 
 * <p>The class also tracks threads waiting on a semaphore, so that the
 * time spent by the oldest waiter can be reported.</p>
 */
public class BoundedTaskQueue {
	
	private final AtomicInteger waiterCount;
	private final ConcurrentLinkedQueue<Long> waitStarts;
	
	private final OrderedQueue<TimeoutFuture> entries;
	private final AtomicInteger activeCount;
	
	/**
	 * null means no expiration. The constructor maps non-positive values to null.
	 */
	private final Long timeoutMs; 
	
	/**
	 * Set on the first enqueue and never cleared. Until then, size and headAge return 0.
	 */
	private volatile boolean open;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param timeoutMs the expiration timeout for tasks managed through this instance,
	 *        or {@code null} or a non-positive value for no expiration
	 */
	public BoundedTaskQueue(Long timeoutMs) {
		this.waiterCount = new AtomicInteger(0);
		this.waitStarts = new ConcurrentLinkedQueue<>();
				
		this.entries = new OrderedQueue<>();
		this.activeCount = new AtomicInteger(0);
		this.open = false;
		
		this.timeoutMs = (timeoutMs == null || timeoutMs <= 0) ? null : timeoutMs;
	}
	
	private QueueEntry enqueue(TimeoutFuture task) {
		if (!this.open) {
			this.open = true;
		}
		// The count rises before the entry is added, so size can briefly include a task not yet
		// queued.
		activeCount.incrementAndGet();
		return entries.add(task);
	}
	
	private TimeoutFuture removeEntry(QueueEntry entry) {
		assert this.open;
		assert entry != null;
		assert entry.getQueue() == entries;
		
		TimeoutFuture task = (TimeoutFuture) entry.remove();
		assert task != null;
		
		activeCount.decrementAndGet();
		
		return task;
	}
	
	/**
	 * Returns the number of tasks found in the queue. It is zero if no task
	 * was ever enqueued.
	 */
	public int size() {
		if (!this.open) {
			return 0;
		}
		int size = activeCount.get();
		assert size >= 0;
		return size;
	}
	
	/**
	 * Returns the age of the head entry in the queue, or 0 if the queue
	 * is empty or no task was ever enqueued.
	 */
	public long headAge() {
		if (!this.open) {
			return 0;
		}
		TimeoutFuture head = entries.poll();
		if (head == null) {
			return 0;
		}
		return head.age();
	}
	
	/**
	 * Expires the tasks at the head of the queue whose age has reached the
	 * timeout, stopping at the first one that has not.
	 */
	public void evictExpired() {
		if (timeoutMs == null || !this.open) {
			return;
		}
		
		TimeoutFuture lastEvicted = null;
		// lastEvicted stops the loop if expiring a task leaves that same task at the head.
		do {
			TimeoutFuture head = entries.poll();
			if (head == null) {
				break;
			}
			if (head == lastEvicted) {
				// The head is still the entry just expired
				assert false;
				break;
			}
			// For example, with a 500 ms timeout an age of 499 stops the scan and an age of 500
			// expires the task.
			if (head.age() < timeoutMs) {
				break;
			}
			lastEvicted = head;
		} while (TimeoutFuture.expirePendingOf(lastEvicted));
	}

	/**
	 * Acquires a permit of the semaphore, recording the start of the wait
	 * while blocked.
	 */
	public void acquire(Semaphore delegate) {
		// Fast path
		if (delegate.tryAcquire(1)) {
			return;
		}
		
		// Only blocking waits are recorded. Fast-path acquires never appear in waitingTime.
		waitStarts.add(System.currentTimeMillis());
		
		try {
			delegate.acquire();
		} catch (InterruptedException ie) {
			// No permit was obtained: the next release is absorbed instead.
			waiterCount.incrementAndGet();
		}
		
		// This removes the oldest recorded start, not this thread's own, so the entry count
		// matches the number of waiters.
		waitStarts.poll();
	}
	
	/**
	 * Releases a permit of the semaphore, unless an interrupted waiter left a
	 * release to be absorbed.
	 */
	public void release(Semaphore delegate) {
		// The CAS retries on contention so that each owed release is absorbed exactly once. For
		// example, a count of 2 swallows two releases, and the third reaches the semaphore.
		do {
			int owed = waiterCount.get();
			if (owed <= 0) {
				break;
			}
			if (waiterCount.compareAndSet(owed, owed - 1)) {
				return;
			}
		} while (true);
		
		delegate.release();
	}
	
	/**
	 * Returns the time spent waiting by the oldest pending acquire
	 * attempt, or {@code null} if none is pending.
	 */
	public Long waitingTime() {
		Long waitStart = waitStarts.peek();
		if (waitStart == null) {
			return null;
		}
		// For example, a wait begun at 10_000 read at 10_350 gives 350.
		return System.currentTimeMillis() - waitStart;
	}
	
	/** Gives access to {@link #enqueue(TimeoutFuture)}. */
	static QueueEntry enqueueVia(BoundedTaskQueue queue, TimeoutFuture task) {
		return queue.enqueue(task);
	}
	
	/** Gives access to the expiration timeout. */
	static Long getTimeout(BoundedTaskQueue queue) {
		return queue.timeoutMs;
	}
	
	/** Returns the shared future that is never completed here. */
	static CompletableFuture<Void> getPendingFuture() {
		return pendingFuture;
	}
	
	/** Returns the shared already completed future. */
	static CompletableFuture<Void> getDoneFuture() {
		return doneFuture;
	}

	/** Gives access to {@link #removeEntry(QueueEntry)}. */
	static TimeoutFuture removeEntryVia(BoundedTaskQueue queue, QueueEntry entry) {
		return queue.removeEntry(entry);
	}
	
	/**
	 * Both futures are static and shared by every queue, so completing pendingFuture would affect
	 * all users.
	 */
	private static final CompletableFuture<Void> pendingFuture = new CompletableFuture<>();
	private static final CompletableFuture<Void> doneFuture = CompletableFuture.completedFuture(null);
}
