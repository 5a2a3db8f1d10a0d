package com.soldanor.buffer;

/**
 Receives the failure of a task.
 */
public abstract class FailureHandler {
  
	/**
	 Creates a FailureHandler associated with the specified task.
	 @param task the task associated with the failure handler.
	 */
	public FailureHandler(Task task) {
		this.owner = task;	
	}
	
	/**
	 Called with the failure to handle; each argument may be <code>null</code>.
	 @param invalidArgument The first kind of exception.
	 @param schedulingImpossible The second kind of exception.
	 @param notRunning The third kind of exception.
	 @param inconsistentThreadState A runtime exception.
	 @param error An <code>Error</code>.
	 */
	public abstract void onFailure(Exception invalidArgument, Exception schedulingImpossible, Exception notRunning, RuntimeException inconsistentThreadState, Error error);
	
	/**
	 Returns the task associated with the failure handler.
	 @return the task associated with the failure handler.
	 */ 
	public final Task getOwner() {
		return owner;
	}
	
	final Task owner;
	
}
