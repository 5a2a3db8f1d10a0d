/*
 * Holds two immutable strings, h and Q. Instances can be built only through the three-argument
 * constructor, which ignores its third argument. The class also keeps a static int array that g
 * sets and k reads.
 */
package com.soldanor.session2;

public class m {
    public final String h;

    public final String Q;

    private m(String first, String second) {
        this.h = first;
        this.Q = second;
    }

    m(String first, String second, Object unused) {
        this(first, second);
    }

    public static void g(int[] value) {
        m = value;
    }

    public static int[] k() {
        return m;
    }

    private static int[] m;

    static {
        if (k() != null) g(new int[3]);
    }
}
