/*
 * Deferred task whose run() passes the stored key, target and name to y on the object u.d returns
 * for the owner's O.
 */
package com.soldanor.w.c;

class h implements Runnable {
  // enclosing instance
  final t H;

  final String W;

  final com.soldanor.y.e e;

  final String g;

  h(t owner, String key, com.soldanor.y.e target, String name) {
    this.H = owner;
    this.W = key;
    this.e = target;
    this.g = name;
  }

  @Override
  public void run() {
    u.d(this.H.O).y(this.W, this.e, this.g);
  }
}
