package com.soldanor.w.c;

import com.soldanor.d.h1;
import com.soldanor.buffer.vd;
import com.soldanor.buffer.vr;
import com.soldanor.buffer.y;
import com.soldanor.session.k;
import com.soldanor.i.z;

import java.util.ArrayList;

public class g extends com.soldanor.i.n {
  static final boolean C;

  public static final char a = '^';

  public static final char y;

  private static final vd G;

  private static final vd P;

  private static final vd I;

  private static final com.soldanor.d.z.i q;

  private static final com.soldanor.d.z.i D;

  private static final com.soldanor.d.z.i K;

  private static final com.soldanor.d.z.i V;

  private vr m;

  private vr b;

  @Override
  public void V(long limit, long capacity) {
    super.V(limit, capacity);
    int size = h1.e(capacity);
    size += 10;
    this.m = new vr(size, true);
    this.b = new vr(h1.e(capacity), true);
  }

  @Override
  public void I(long limit, long capacity) {
    super.I(limit, capacity);
    if (this.b == null) {
      this.b = new vr(h1.e(capacity), true);
    }

  }

  @Override
  public void z() {
    super.z();
    this.b.Y();
    this.b = null;
  }

  @Override
  public void E() {
    super.E();
    this.m.H();
    if (this.b != null) {
      this.b.H();
    }

  }

  @Override
  public void O() {
    super.O();
    this.m.Y();
    if (this.b != null) {
      this.b.Y();
    }

  }

  @Override
  protected void C(k entry, ArrayList<com.soldanor.d.z.e> values,
      boolean flag, int number) {
    if (!C && entry.o().D()) {
      throw new AssertionError();
    } else {
      this.b.H();
      R(entry, number, this.b);
      E(entry, values, this.b);
    }
  }

  @Override
  protected void R(k entry, ArrayList<com.soldanor.d.z.e> values,
      boolean flag) {
    if (!C && entry.o().D()) {
      throw new AssertionError();
    } else {
      this.b.H();
      E(entry, values, this.b);
    }
  }

  @Override
  protected void V(k entry) {
    this.b.H();
    J(entry, this.b);
  }

  @Override
  protected void I(k entry) {
    this.b.H();
    j(entry, this.b);
  }

  private static final void E(k entry,
      ArrayList<com.soldanor.d.z.e> values, vr out) {
    if (!C && entry.A() != null) {
      throw new AssertionError();
    }
    out.e(V);
    out.m(G);
    out.e(entry.f());
    out.m(G);
    out.e(entry.P());
    w(values, out);
    out.e(f.L);
  }

  // Writes the values; runs of placeholder entries of four or more are
  // written as an escape followed by the run length.
  private static final void w(ArrayList<com.soldanor.d.z.e> values,
      vr out) {
    String[] marker = u.k();
    int size = values.size();
    String[] flags = marker;
    if (size == 0) {
      return;
    }

    boolean first = true;
    com.soldanor.d.z.e value = values.get(0);
    int next = 1;

    while (value != null) {
      if (value != z.y) {
        if (first) {
          first = false;
          out.m(G);
          if (flags != null) {
            out.m(P);
          }
        } else {
          out.m(P);
        }

        if (value instanceof y) {
          String name = ((y) value).d();
          if (!C && Character.isDigit(name.charAt(0))) {
            throw new AssertionError();
          }

          out.m(I);
          out.m(name);
        }

        out.v(value);
        if (next == size) {
          value = null;
          continue;
        }
        value = values.get(next++);
        if (!C && value == null) {
          throw new AssertionError();
        }
        continue;
      }

      int run = 0;
      while (value == z.y) {
        run++;
        if (next == size) {
          value = null;
          continue;
        }
        value = values.get(next++);
        if (!C && value == null) {
          throw new AssertionError();
        }
      }

      written: {
        if (run < 4) {
          int index = 0;
          while (index < run) {
            if (first) {
              first = false;
              out.m(G);
              if (flags != null) {
                out.m(P);
              }
            } else {
              out.m(P);
            }

            index++;
            if (flags != null) {
              break;
            }
          }

          if (flags == null) {
            break written;
          }
        }

        if (first) {
          first = false;
          out.m(G);
          if (flags != null) {
            out.m(P);
          }
        } else {
          out.m(P);
        }

        out.m(I);
        out.e(new com.soldanor.d.z.i(run));
      }

      if (flags != null) {
        break;
      }
    }
  }

  private static final void R(k entry, int number, vr out) {
    if (!C && entry.A() != null) {
      throw new AssertionError();
    } else {
      out.e(K);
      out.m(G);
      out.e(entry.f());
      out.m(G);
      out.e(entry.P());
      out.m(G);
      out.e(new com.soldanor.d.z.i(number));
      out.e(f.L);
    }
  }

  private static final void J(k entry, vr out) {
    if (!C && entry.A() != null) {
      throw new AssertionError();
    } else {
      out.e(q);
      out.m(G);
      out.e(entry.f());
      out.m(G);
      out.e(entry.P());
      out.e(f.L);
    }
  }

  private static final void j(k entry, vr out) {
    if (!C && entry.A() != null) {
      throw new AssertionError();
    } else {
      out.e(D);
      out.m(G);
      out.e(entry.f());
      out.m(G);
      out.e(entry.P());
      out.e(f.L);
    }
  }

  @Override
  protected boolean V() {
    return this.m.q() + this.b.q() < h1
        .e(this.s());
  }

  @Override
  protected int f() {
    this.m.j(this.b);
    return this.b.q();
  }

  @Override
  protected void f(com.soldanor.i.l source) {
    this.m.j(source.A());
    this.m.e(f.L);
  }

  @Override
  protected void K(com.soldanor.i.b batch) {
    vr data = batch.X();
    this.m.j(data);
  }

  @Override
  public vr X() {
    return this.m;
  }

  @Override
  public long h() {
    return h1.j(this.m.q());
  }

  @Override
  public boolean K() {
    if (!C && super.K() != (this.m.q() == 0)) {
      throw new AssertionError();
    } else {
      return this.m.q() == 0;
    }
  }

  static {
    String[] decoded = new String[3];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char step = '\u0002';
    int offset = -1;
    outer: while (true) {
      offset++;
      char[] chars = source.substring(offset, offset + step).toCharArray();
      int length = chars.length;
      int index = 0;
      int limit = length;
      char[] work = chars;
      int seed = 14;
      int state;
      if (length <= 1) {
        state = 0;
      } else {
        state = 1;
      }

      while (true) {
        if (state == 0) {
          int key = seed;
          char[] target = work;
          int position = index;
          while (true) {
            char[] out = target;
            int slot = position;
            int mask = key;
            char current = target[position];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 87;
                break;
              case 1:
                salt = 96;
                break;
              case 2:
                salt = 27;
                break;
              case 3:
                salt = 108;
                break;
              case 4:
                salt = 46;
                break;
              case 5:
                salt = 116;
                break;
              default:
                salt = 66;
                break;
            }
            out[slot] = (char) (current ^ (mask ^ salt));
            index++;
            if (seed != 0) {
              break;
            }
            key = seed;
            target = work;
            position = seed;
          }
          state = 1;
          continue;
        }

        if (limit <= index) {
          String text = new String(work).intern();
          decoded[count++] = text;
          if ((offset += step) < sourceLength) {
            step = source.charAt(offset);
            break;
          }

          C = !g.class.desiredAssertionStatus();
          y = com.soldanor.w.c.b.C.P;
          G = new vd(',');
          P = new vd(g.y);
          I = new vd('^');
          q = new com.soldanor.d.z.i(decoded[1]);
          D = new com.soldanor.d.z.i(decoded[0]);
          K = new com.soldanor.d.z.i(decoded[2]);
          V = new com.soldanor.d.z.i("");
          break outer;
        }
        state = 0;
      }
    }
  }
}
