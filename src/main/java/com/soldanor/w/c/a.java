/*
 * Deferred task whose run() passes the stored target and name to z on the object u.d returns for
 * the owner's O.
 */
package com.soldanor.w.c;

class a implements Runnable {
  // enclosing instance
  final t z;

  final com.soldanor.y.e o;

  final String P;

  a(t owner, com.soldanor.y.e target, String name) {
    this.z = owner;
    this.o = target;
    this.P = name;
  }

  @Override
  public void run() {
    u.d(this.z.O).z(this.o, this.P);
  }
}
