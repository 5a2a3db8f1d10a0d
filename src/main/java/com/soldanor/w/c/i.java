/*
 * Deferred task whose run() passes the stored key to M on u.d(owner.O).
 */
package com.soldanor.w.c;

class i implements Runnable {
  // enclosing instance
  final t s;

  final String Y;

  i(t owner, String key) {
    this.s = owner;
    this.Y = key;
  }

  @Override
  public void run() {
    u.d(this.s.O).M(this.Y);
  }
}
