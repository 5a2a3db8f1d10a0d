/*
 * The same future scheme as MultiOutcome, with two typed errors. Setters lock the shared queue,
 * reset, store, and notify waiters after unlocking. whenDone delivers at once to a complete future
 * or queues an OutcomeDelivery.
 */
package com.soldanor.buffer;

public class Outcome<RET, E1 extends Exception, E2 extends Exception>
    extends AsyncBase<RET> {

  public Outcome(String id) { super(id); }

  /**
   * At most one of the two errors is set, because each setter calls reset first.
   */
  private E1 primaryError = null;
  private E2 secondaryError = null;

  @Override
  void reset() {
    super.reset();
    this.primaryError = null;
    this.secondaryError = null;
  }

  @Override
  boolean isDone() {
    return ((this.primaryError != null) || (this.secondaryError != null) ||
      (super.isDone()));
  }

  public void setPrimaryError(E1 error) {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        assert (!AsyncBase.isCancelled(this));
        // Clearing the base state too means the last setter call wins over any earlier result or
        // error.
        reset();
        this.primaryError = error;
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      }
    }
    AsyncBase.notifyWaiters(this);
  }

  public void setSecondaryError(E2 error) {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        assert (!AsyncBase.isCancelled(this));
        reset();
        this.secondaryError = error;
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      }
    }
    AsyncBase.notifyWaiters(this);
  }

  private void deliver(OutcomeListener listener)
  {
    // Cancelled futures skip delivery entirely.
    if (AsyncBase.isCancelled(this))
      return;
    // The delivering flag prevents a re-entrant delivery during the listener call, and finally
    // clears it even when the listener throws.
    if (!AsyncBase.isDelivering(this)) {
      try {
        assert (!AsyncBase.isDelivering(this));
        AsyncBase.setDelivering(this, true);
        listener.onOutcome(this.primaryError, this.secondaryError, AsyncBase.getResult(this),
          AsyncBase.getContext(this));
      }
      finally
      {
        AsyncBase.setDelivering(this, false);
      }
    }
  }

  public void whenDone(OutcomeListener listener)
  {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        // Once complete, the queue is already empty, so the listener runs now, inside the queue
        // lock.
        if (AsyncBase.isComplete(this)) {
          assert (AsyncBase.getQueue(this).isEmpty());
          deliver(listener);
        } else {
          AsyncBase.getQueue(this).add(new OutcomeDelivery(this, listener));
        }
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      } }
  }

  /**
   * Gives package code access to the private deliver method.
   */
  static void deliverTo(Outcome future, OutcomeListener listener)
  {
    future.deliver(listener);
  }
}
