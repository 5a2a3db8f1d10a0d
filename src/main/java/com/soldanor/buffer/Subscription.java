package com.soldanor.buffer;

/**
 * Waits in the queue of a ResultFuture and delivers its outcome to the listener when run.
 */
class Subscription implements Runnable {
   Subscription(ResultFuture<?, ?> owner, ErrorHandler listener) {
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public void run() {
      ResultFuture.notifyListenerOf(this.owner, this.listener);
   }

   final ErrorHandler listener;
   final ResultFuture<?, ?> owner;
}
