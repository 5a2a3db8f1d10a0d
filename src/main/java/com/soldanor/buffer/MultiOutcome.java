/*
 * A future on AsyncBase that completes either with a result or with one of four typed errors, and
 * hands them all to a MultiOutcomeListener. Each setter locks the shared queue, clears any earlier
 * outcome through reset, stores its error, and then notifies waiters after releasing the lock.
 * whenDone delivers at once if the future is complete, and otherwise queues a
 * MultiOutcomeDelivery. deliverTo exposes the private deliver within the package.
 */
package com.soldanor.buffer;

public class MultiOutcome<RET, E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
    extends AsyncBase<RET> {

  public MultiOutcome(String id) { super(id); }

  /**
   * At most one of the four errors is non-null, because each setter resets all of them before
   * storing its own.
   */
  private E1 firstError = null;
  private E2 secondError = null;
  private E3 thirdError = null;
  private E4 fourthError = null;

  @Override
  void reset() {
    super.reset();
    this.firstError = null;
    this.secondError = null;
    this.thirdError = null;
    this.fourthError = null;
  }

  /**
   * A stored error counts as completion, in addition to whatever the base class treats as done.
   */
  @Override
  boolean isDone() {
    return ((this.firstError != null) || (this.secondError != null) ||
      (this.thirdError != null) || (this.fourthError != null) ||
      (super.isDone()));
  }

  public void setFirstError(E1 error) {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        assert (!AsyncBase.isCancelled(this));
        // reset also clears the base state, so the most recent setter call replaces any earlier
        // result or error.
        reset();
        this.firstError = error;
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      }
    }
    // Waiters are woken only after the queue lock is released.
    AsyncBase.notifyWaiters(this);
  }

  public void setSecondError(E2 error) {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        assert (!AsyncBase.isCancelled(this));
        reset();
        this.secondError = error;
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      }
    }
    AsyncBase.notifyWaiters(this);
  }

  public void setThirdError(E3 error) {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        assert (!AsyncBase.isCancelled(this));
        reset();
        this.thirdError = error;
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      }
    }
    AsyncBase.notifyWaiters(this);
  }

  public void setFourthError(E4 error) {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        assert (!AsyncBase.isCancelled(this));
        reset();
        this.fourthError = error;
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      }
    }
    AsyncBase.notifyWaiters(this);
  }

  private void deliver(MultiOutcomeListener listener)
  {
    // A cancelled future delivers nothing to the listener.
    if (AsyncBase.isCancelled(this))
      return;
    // The delivering flag blocks a nested delivery on the same future while the listener runs. The
    // finally block clears the flag even if the listener throws.
    if (!AsyncBase.isDelivering(this)) {
      try {
        assert (!AsyncBase.isDelivering(this));
        AsyncBase.setDelivering(this, true);
        // The listener receives all four error slots, with at most one non-null, plus the result
        // and the context.
        listener.onOutcome(this.firstError, this.secondError,
          this.thirdError, this.fourthError,
          AsyncBase.getResult(this), AsyncBase.getContext(this));
      }
      finally {
        AsyncBase.setDelivering(this, false);
      }
    }
  }

  public void whenDone(MultiOutcomeListener listener)
  {
    synchronized (AsyncBase.getQueue(this)) {
      assert (AsyncBase.isLockHeld(this));
      try {
        // A complete future has already emptied its queue, so the listener is called immediately
        // on this thread while the queue lock is still held.
        if (AsyncBase.isComplete(this)) {
          assert (AsyncBase.getQueue(this).isEmpty());
          deliver(listener);
        } else {
          AsyncBase.getQueue(this).add(new MultiOutcomeDelivery(this, listener));
        }
      }
      finally {
        assert (AsyncBase.isLockHeld(this));
      } }
  }

  /**
   * Static entry point that lets other code in the package invoke the private deliver method.
   */
  static void deliverTo(MultiOutcome future, MultiOutcomeListener listener)
  {
    future.deliver(listener);
  }
}
