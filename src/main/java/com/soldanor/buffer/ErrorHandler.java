package com.soldanor.buffer;

/**
 Receives the outcome of a failure as a checked exception, a runtime exception or an error.
 */
public abstract class ErrorHandler {
  
	/**
	 Creates an ErrorHandler associated with the specified future.
	 @param future The future associated with the error handler.
	 */
	public ErrorHandler(ResultFuture future) {
		this.context = future;	
	}
	
	/**
	 Called with the failure to handle.
	 @param checked A checked exception, or <code>null</code>.
	 @param unchecked A runtime exception, or <code>null</code>.
	 @param error An <code>Error</code>, or <code>null</code>.
	 */
	public abstract void onError(Exception checked, RuntimeException unchecked, Error error);
	
	/**
	 Returns the future associated with the error handler.
	 @return the future associated with the error handler.
	 */
	public final ResultFuture getContext() {
		return context;
	}
	 
  final ResultFuture context;
 
}
