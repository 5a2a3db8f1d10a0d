/*
 * Packages a task and its failure handler as a Runnable, so that Task.deliverFailure(owner,
 * handler) can be scheduled and run later.
 */
package com.soldanor.buffer;

class CallbackRunner implements Runnable {
   CallbackRunner(Task owner, FailureHandler handler) {
      this.owner = owner;
      this.handler = handler;
   }

   @Override
   public void run() {
      Task.deliverFailure(this.owner, this.handler);
   }

   final FailureHandler handler;
   final Task owner;
}
