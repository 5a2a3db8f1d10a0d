/*
 * Builds and sends one message for a target r through the owner l's output. V picks the text to
 * include, writes l.f(), the target's a() and h() fields joined by l.X(), and appends the encoded
 * text only when l.x(owner) holds. P is the untyped entry point and forwards its argument to V as
 * a String. The static block fills the prefix a used when text is dropped.
 */
package com.soldanor.w.c;

import com.soldanor.buffer.vr;
import com.soldanor.buffer.vu;
import com.soldanor.init.r_;

class e extends vu {
  final l W;

  final com.soldanor.y.r R;

  // message prefix, decoded in the static initializer
  private static final String a;

  e(l owner, com.soldanor.i.s.h source,
      com.soldanor.y.r target) {
    super(source);
    this.W = owner;
    this.R = target;
  }

  public void V(String text) {
    String[] marker = u.k();
    String encoded = "";
    // encoded keeps the result of encoding text only when l.x(owner) holds, text is non-null and
    // u.k() returned null; every other path leaves it empty.
    select: {
      if (l.x(this.W)) {
        if (text != null) {
          encoded = com.soldanor.d.z.e.x(text);
          if (marker == null) {
            break select;
          }
        }

        encoded = "";
        if (marker == null) {
          break select;
        }
      }

      // Reached when l.x(owner) is false or u.k() is non-null; non-null text is then reported
      // through R.J with the prefix a and the target's h(), and not sent.
      if (text != null) {
        this.R.J.U(a + this.R.h());
      }
      encoded = "";
    }

    // Initial capacity is 20 plus the lengths of the two strings that are written, leaving room
    // for the fixed fields.
    vr buffer = new vr(
        20 + this.R.a().length() + encoded.length());
    buffer.e(l.f());
    buffer.m(l.X());
    buffer.m(this.R.a());
    buffer.m(l.X());
    buffer.e(new com.soldanor.d.z.i(
        this.R.h().intValue()));
    if (l.x(this.W)) {
      buffer.m(l.X());
      buffer.U(encoded);
    }

    this.W.Y().U(new com.soldanor.w.s.u(buffer, true));
    if (r_.l() != null) {
      u.h(new String[4]);
    }

  }

  @Override
  public void P(Object value) {
    this.V((String) value);
  }

  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int limit = length;
    char[] work = chars;
    int seed = 82;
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
              salt = 73;
              break;
            case 1:
              salt = 125;
              break;
            case 2:
              salt = 51;
              break;
            case 3:
              salt = 14;
              break;
            case 4:
              salt = 122;
              break;
            case 5:
              salt = 31;
              break;
            default:
              salt = 123;
              break;
          }
          // Each char is XORed with the seed combined with a salt chosen by the running index
          // modulo 7.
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
        String decoded = new String(work).intern();
        a = decoded;
        break;
      }
      state = 0;
    }
  }
}
