package com.soldanor.buffer;

/**
 * Receives the outcome of a {@link MultiOutcome}: one of the four errors, or the result.
 */
public interface MultiOutcomeListener {

	/**
	 * Each error is <code>null</code> unless it is the outcome.
	 * @param result The result, or <code>null</code>.
	 * @param context The name of the operation.
	 */
	void onOutcome(Exception firstError, Exception secondError, Exception thirdError, Exception fourthError,
		Object result, String context);
}
