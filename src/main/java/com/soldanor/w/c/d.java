/*
 * Extends zc for one owner f, routing each override through f's static helpers. p and v both take
 * a reference reading first, then pass h1.g of a second reading and that reference to V. v also
 * records f.H() and the value joined by a comma, then clears a flag on the owner through f.L. e
 * hands z(), the sum of f.K.m() and f.L.m() converted by h1.j, to f.u before calling u(null).
 */
package com.soldanor.w.c;

import com.soldanor.d.h1;
import com.soldanor.i.p;
import com.soldanor.session.impl.zc;

public class d extends zc {
  // enclosing instance
  final f U;

  /**
   * True when assertions are disabled for f, not for d, so the non-negative check in v runs only
   * when f's assertions are on.
   */
  static final boolean C = !f.class
      .desiredAssertionStatus();

  protected d(f owner) {
    super(owner);
    this.U = owner;
  }

  @Override
  public Integer s() {
    return f.Y(this.U);
  }

  @Override
  public void p(com.soldanor.i.b batch) throws p {
    long reference = f.P(this.U).M();
    // V is only called when f.p reports false and the owner's n() is true; super.p runs in every
    // case.
    if (!f.p(this.U) && this.U.n()) {
      this.V(h1.g(f.B(this.U).M(), reference));
    }

    super.p(batch);
  }

  @Override
  public void e() throws p {
    f.u(this.U, this.z());
    f.Z(f.K, f.F(this.U));
    this.u(null);
  }

  @Override
  public long z() {
    return h1.j(f.K.m() + f.L.m());
  }

  @Override
  public void v(long value) {
    long reference = f.m(this.U).M();
    if (!C && value < 0L) {
      throw new AssertionError();
    } else {
      f.N(f.H() + "," + Long.toString(value), f.I(this.U));
      // The reference is read before f.N runs, so V receives h1.g of a reading taken after that
      // write and the one taken before it.
      this.V(h1.g(f.r(this.U).M(), reference));
      f.L(this.U, false);
    }
  }

  @Override
  public long L() {
    return f.M(this.U).M();
  }
}
