/*
 * Deferred task whose run() calls J on the object u.d returns for the owner's O.
 */
package com.soldanor.w.c;

class c implements Runnable {
  // enclosing instance
  final t B;

  c(t owner) {
    this.B = owner;
  }

  @Override
  public void run() {
    u.d(this.B.O).J();
  }
}
