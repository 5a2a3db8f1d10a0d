package com.soldanor.scheduling;

import com.soldanor.refcache.SpinLock;

/**
 * Tracks an exponentially decaying average of samples recorded at millisecond
 * timestamps. The structure keeps two running accumulators (the decayed
 * weighted sum and the decayed total weight) rather than retaining samples, so
 * memory is constant.
 * 
 * <p>
 * An instance can use {@link SpinLock}s to arbitrate concurrent access from
 * multiple threads.
 * </p>
 */
final class DecayingAverage {

	// Weighted sum: sum of sample-value * weight, decayed to lastUpdate.
	private double weightedSum;

	// Total decayed weight. Each sample contributes 1.
	private double weight;

	// Timestamp (epoch ms) through which weightedSum and weight have been decayed.
	private long lastUpdate;

	// Lock guarding the accumulators, or null for an unguarded instance.
	private final SpinLock statsLock;

	// Lock for decay sequentialization, or null for an unguarded instance.
	// Ordering rule: guard before statsLock when both are held.
	private final SpinLock guard;

	/**
	 * Creates an instance. The creation time becomes the first decay reference.
	 * 
	 * @param synchronizedAccess
	 *            if true, concurrent access is arbitrated via internal
	 *            {@link SpinLock}s
	 */
	public DecayingAverage(boolean synchronizedAccess) {
		// The creation time is the first decay reference, so the first sample is decayed from
		// construction time.
		this.weightedSum = 0;
		this.weight = 0;
		this.lastUpdate = System.currentTimeMillis();

		if (synchronizedAccess) {
			this.statsLock = new SpinLock();
			this.guard = new SpinLock();
		} else {
			this.statsLock = null;
			this.guard = null;
		}
	}

	// Time constant of the exponential decay, in milliseconds.
	private static final long DECAY_PERIOD_MS = 1000;
	// Elapsed time below which a quadratic approximation of the exponential is
	// used.
	private static final long EXP_CUTOFF = 100;
	// Scaling factor used in the formula that approximates the exponential factor.
	private static final long SCALE = 1_000_000;

	// Approximates exp(-elapsed / DECAY_PERIOD_MS). For elapsed below EXP_CUTOFF
	// a quadratic in elapsed, scaled by SCALE, is used. For larger elapsed times
	// we fall back to Math.exp.
	private final double decayFactor(long elapsed) {
		if (elapsed < EXP_CUTOFF) {
			// Valid only for elapsed in 1..99: the shown caller passes only positive gaps. For
			// example, elapsed 50 gives (1_000_000 - 50_000 + 1_250) / 1_000_000 = 0.95125.
			return (double) (SCALE - 1000 * elapsed + elapsed * elapsed / 2) / SCALE;
		}
		// For example, elapsed 1000 gives exp(-1), about 0.368.
		return Math.exp(-(double) elapsed / DECAY_PERIOD_MS);
	}

	// Advances this instance's decay point to targetStatsAge, shrinking the
	// accumulators proportionately. Returns false, without decaying, if another
	// thread holds the guard.
	private boolean advanceTo(long targetStatsAge) {
		// A busy guard makes this call return at once instead of waiting, so the caller goes on
		// without decaying.
		if (guard != null && !guard.tryLock()) {
			return false;
		}
		try {
			// lastUpdate only moves forward. A timestamp at or before it leaves the state
			// unchanged.
			if (targetStatsAge > lastUpdate) {
				// The factor is computed before statsLock is taken, so statsLock is held only for
				// the three writes.
				double factor = decayFactor(targetStatsAge - lastUpdate);
				if (statsLock != null) {
					statsLock.lock();
				}
				weightedSum *= factor;
				weight *= factor;
				lastUpdate = targetStatsAge;
				if (statsLock != null) {
					statsLock.unlock();
				}
			}
		} finally {
			if (guard != null) {
				guard.unlock();
			}
		}
		return true;
	}

	/**
	 * Registers an integer sample.
	 * 
	 * @param v
	 *            the integer value point
	 * @param t
	 *            the timestamp (ms) to which the state is decayed before the
	 *            sample is added
	 */
	public void addSample(long v, long t) {
		boolean mustSucceed = advanceTo(t);
		// When the guard is busy the decay is skipped, but the sample is still
		// added.
		if (!mustSucceed) {
		}

		if (statsLock != null) {
			statsLock.lock();
		}
		// Each sample adds its full value with weight 1, whether or not the decay ran.
		weightedSum += v;
		weight += 1;
		if (statsLock != null) {
			statsLock.unlock();
		}
	}

	// Adds the state of other into our own, decaying both to a common point.
	private void mergeFrom(DecayingAverage other) {
		long t = System.currentTimeMillis();
		advanceTo(t);
		other.advanceTo(t);

		// Locks of the two instances are never held together, so merging needs no lock order
		// between instances.
		if (other.statsLock != null) {
			other.statsLock.lock();
		}
		double otherSum = other.weightedSum;
		double otherWeight = other.weight;
		if (other.statsLock != null) {
			other.statsLock.unlock();
		}

		// Accumulate into this instance under its own lock.
		if (statsLock != null) {
			statsLock.lock();
		}
		weightedSum += otherSum;
		weight += otherWeight;
		if (statsLock != null) {
			statsLock.unlock();
		}
	}

	/** Returns the current average. */
	public long average() {
		// Decays the state to the current time, adding no sample.
		advanceTo(System.currentTimeMillis());

		if (statsLock != null) {
			statsLock.lock();
		}
		double sum = weightedSum;
		double totalWeight = weight;
		if (statsLock != null) {
			statsLock.unlock();
		}
		// The cast truncates toward zero. For example, a sum of 7.9 over a weight of 2 gives 3.
		return (long) (sum / totalWeight);
	}

	/** Resets internal state. */
	public void reset() {
		if (statsLock != null) {
			statsLock.lock();
		}
		// lastUpdate is kept, so the next decay still measures from the last decay point.
		weightedSum = 0;
		weight = 0;
		if (statsLock != null) {
			statsLock.unlock();
		}
	}

	/**
	 * from is decayed to the current time, and its sums are added into into.
	 */
	static void mergeInto(DecayingAverage into, DecayingAverage from) {
		into.mergeFrom(from);
	}
}
