package com.soldanor.buffer;

/**
 * Waits in the queue of an Outcome and delivers its outcome to the listener when run.
 */
class OutcomeDelivery implements Runnable {
   OutcomeDelivery(Outcome<?, ?, ?> owner, OutcomeListener listener) {
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public void run() {
      Outcome.deliverTo(this.owner, this.listener);
   }

   final OutcomeListener listener;
   final Outcome<?, ?, ?> owner;
}
