package com.soldanor.buffer;

/**
 * Receives the outcome of an {@link Outcome}: one of the two errors, or the result.
 */
public interface OutcomeListener {

	/**
	 * @param primaryError The first kind of exception, or <code>null</code>.
	 * @param secondaryError The second kind of exception, or <code>null</code>.
	 * @param result The result, or <code>null</code>.
	 * @param context The name of the operation.
	 */
	void onOutcome(Exception primaryError, Exception secondaryError, Object result, String context);
}
