/*
 * Builds the objects that the superclass n asks for (w, O, W and A), each bound to an m endpoint.
 * While H() has not been called, the endpoint comes from L(), which picks f or C by the static
 * flag K. After H(), w and O get the blank endpoint C, and W and A hand back the shared no-op
 * instances c and y. Calling H() changes only the objects created after it. The static initializer
 * must finish building f, C, K, c and y before any factory method runs.
 */
package com.soldanor.session2;

import com.soldanor.i.buffer.e;
import com.soldanor.session.impl.a;
import com.soldanor.w.s.c;
import com.soldanor.w.s.r;
import com.soldanor.session2.t;
import com.soldanor.w.w.n;
import com.soldanor.subscription.me;

public class k extends n {
    /**
     * Read only by L(); set once in the static initializer from the result of
     * com.soldanor.init.k.A.
     */
    private static final boolean K;

    private static m f;

    private static m C;

    /**
     * Set by H() and never cleared in the code shown, so the switch to C and the shared instances
     * lasts for the rest of this object's life.
     */
    private boolean Y = false;

    private static com.soldanor.w.s.k c;

    private static com.soldanor.w.s.h y;

    private static m L() {
        return K ? f : C;
    }

    public void H() {
        Y = true;
    }

    @Override
    public boolean D() {
        // Always false for this factory.
        return false;
    }

    @Override
    public c w(me item, boolean snapshot, a stream, e buffer) {
        if (!Y) {
            return new i(item, snapshot, stream, buffer, i, L());
        } else {
            return new i(item, snapshot, stream, buffer, i, C);
        }
    }

    @Override
    public r O(t writer) {
        // The assert is checked only when assertions are enabled; otherwise a writer that is not a
        // com.soldanor.w.v fails at the cast with ClassCastException.
        assert writer instanceof com.soldanor.w.v;
        if (!Y) {
            return new h((com.soldanor.w.v) writer, i, L());
        } else {
            return new h((com.soldanor.w.v) writer, i, C);
        }
    }

    @Override
    public com.soldanor.w.s.k W(t writer) {
        if (!Y) {
            // The type check happens only on this branch; the else branch ignores the writer.
            assert writer instanceof com.soldanor.w.v;
            return new o((com.soldanor.w.v) writer, i, L());
        } else {
            return c;
        }
    }

    @Override
    public com.soldanor.w.s.h A(t writer, int mpn) {
        if (!Y) {
            assert writer instanceof com.soldanor.w.v;
            return new s((com.soldanor.w.v) writer, i, mpn, L());
        } else {
            // The shared v ignores mpn.
            return y;
        }
    }

    static {
        // The strings are stored XOR-encoded in length-prefixed chunks.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int index = -1;
        while (true) {
            index++;
            // Each chunk is read as the next chunkLength characters; the first chunk has a fixed
            // length of 3.
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // The XOR key cycles through seven values by position within the chunk and is
                // combined with 79 before being applied.
                switch (pos % 7) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 11;
                        break;
                    case 4:
                        key = 117;
                        break;
                    case 5:
                        key = 75;
                        break;
                    default:
                        key = 8;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (79 ^ key));
                pos++;
            } while (pos < chars.length);
            // decoded holds three entries, so the packed data must contain at most three chunks.
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= packedLength) {
                break;
            }
            // The character just after a chunk gives the next chunk's length, and the index++ at
            // the loop top steps past that length character.
            chunkLength = packed.charAt(index);
        }

        // f uses the third and first decoded strings. C uses empty strings, so after H() every
        // created object gets blank fields.
        f = new m(decoded[2], decoded[0], null);
        C = new m("", "", null);
        K = com.soldanor.init.k.A(decoded[1], "", true);
        // c and y are created once per class load and shared by every k instance.
        c = new q();
        y = new v();
    }

    /**
     * Lets v return the same shared no-op c instead of making a new one.
     */
    static com.soldanor.w.s.k t() {
        return c;
    }
}
