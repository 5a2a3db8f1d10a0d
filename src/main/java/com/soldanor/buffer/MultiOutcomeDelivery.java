package com.soldanor.buffer;

/**
 * Waits in the queue of a MultiOutcome and delivers its outcome to the listener when run.
 */
class MultiOutcomeDelivery implements Runnable {
   MultiOutcomeDelivery(MultiOutcome<?, ?, ?, ?, ?> owner, MultiOutcomeListener listener) {
      this.owner = owner;
      this.listener = listener;
   }

   @Override
   public void run() {
      MultiOutcome.deliverTo(this.owner, this.listener);
   }

   final MultiOutcomeListener listener;
   final MultiOutcome<?, ?, ?, ?, ?> owner;
}
