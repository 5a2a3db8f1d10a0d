package com.soldanor.f.w;

import com.soldanor.d.py;
import com.soldanor.request.or;
import com.soldanor.request.qv;
import com.soldanor.session.client.http.k;
import com.soldanor.session.client.http.p4;
import com.soldanor.session.client.http.pe;
import com.soldanor.session.client.http.z;
import com.soldanor.request.xn;
import com.soldanor.dispatch.events.fw;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class u extends xn {

    private static final py L;

    private final z m;

    private py U = u.L;

    private py x = u.L;

    private p g;

    private qv S;

    private boolean X = false;

    private com.soldanor.f.w.x.g y;

    private com.soldanor.f.w.x.v W;

    public static final py O;

    public static final py M;

    public static final py T;

    public final com.soldanor.d.j.i H;

    private static final String[] e;

    private static final String[] f;

    static {
        // Decodes the string table used by b(int, int).
        final String[] decoded = new String[44];
        final int[] masks = {18, 49, 100, 31, 38, 21, 32};
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u000f';
        int position = -1;
        int key = 28;
        boolean secondPart = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u000e';
            position = -1;
            key = 82;
            secondPart = true;
        }
        e = decoded;
        f = new String[44];
        L = py.c;
        O = py.U(StandardCharsets.ISO_8859_1.name());
        M = py.U(StandardCharsets.US_ASCII.name());
        T = py.U(StandardCharsets.UTF_8.name());
    }

    public u(z context, com.soldanor.d.j.i logger) {
        this.m = context;
        this.H = logger;
    }

    public p W(final fw request) throws qv {
        final int resolve = v.P();
        if (this.S != null) {
            throw new qv(this.S);
        }
        if (this.g != null) {
            return this.g;
        }
        boolean resolved;
        com.soldanor.f.w.x.p builder = new com.soldanor.f.w.x.p(true);
        try {
            if (m.h() != null) {
                assert x != u.L;
                try {
                    resolved = (x != null);
                    builder.r(m, resolved);
                } catch (final com.soldanor.f.w.x.t sx) {
                    this.H.v(sx.getMessage());
                    builder = new com.soldanor.f.w.x.p(true);
                    builder.r(m, true);
                }
            } else {
                builder.r(m, false);
            }
        } catch (final com.soldanor.f.w.x.t sx) {
            assert false;
            throw new RuntimeException(b(-15609, -29377), sx);
        } catch (final qv qx) {
            this.S = qx;
            throw qx;
        }
        this.g = new p(this, builder, request);
        return this.g;
    }

    @Override
    public p O() {
        final p session = this.g;
        assert (session != null) || (this.S != null);
        if (this.S != null) {
            return null;
        }
        return session;
    }

    @Override
    public boolean l() {
        return d().G(b(-15577, -19813));
    }

    @Override
    public boolean T() {
        return false;
    }

    @Override
    public boolean o() {
        return true;
    }

    @Override
    public boolean W() {
        return D(b(-15601, 22109));
    }

    @Override
    public boolean u() {
        try {
            return G(b(-15599, -23496));
        } catch (final com.soldanor.f.w.x.c cfx) {}
        return false;
    }

    @Override
    public v S() {
        return this.m.t();
    }

    @Override
    public py y() {
        return this.m.R();
    }

    public boolean h() {
        return this.m.C();
    }

    public void Q() {
        this.m.t().I();
    }

    public py y(final String field) {
        return this.m.f(field);
    }

    public py R(final String itemName) {
        final p4 item = this.m.l(itemName);
        if (item == null) {
            return null;
        }
        return item.W();
    }

    public boolean e(final String itemName, final String field) {
        final p4 item = this.m.l(itemName);
        if (item == null) {
            return false;
        }
        return item.Q(field);
    }

    public Long R() throws com.soldanor.f.w.x.c {
        final py value = this.m.f(b(-15576, -3232));
        try {
            return com.soldanor.f.w.x.i.G(value);
        } catch (final k qx) {
            throw new com.soldanor.f.w.x.c(
                z(),
                b(-15588, 1163)
                        + value.z(30)
                        + b(-15579, -6899)
                        + qx.getMessage());
        }
    }

    public py B(final String name) {
        return this.S().d(name);
    }

    public boolean N() {
        if (this.m.k()) {
            return e(b(-15587, -32633), b(-15615, -18494));
        }
        if (!this.m.X()) {
            return false;
        }
        if (e(b(-15593, 20841), b(-15602, 15987))) {
            return false;
        }
        return true;
    }

    public boolean G(final String pattern) throws com.soldanor.f.w.x.c {
        if (!e(b(-15589, -5310), pattern)) return false;
        if (this.m.k()) {
            this.H.v(b(-15591, 7258));
            return false;
        }
        if (!e(b(-15593, 20841), b(-15575, 19294))) {
            throw new com.soldanor.f.w.x.c(this.m.n(), b(-15605, 1245));
        }
        return true;
    }

    public Date c() {
        final py value = this.m.f(b(-15574, 17594));
        if (value == null) {
            return null;
        }
        return value.s(new s(this));
    }

    public py a() {
        final int resolve = v.G();
        if (this.U != u.L) {
            return this.U;
        }
        final pe session = this.m.A(b(-15598, 12707));
        if (session != null) {
            this.U = session.m();
            assert this.U != null;
        }
        else this.U = null;
        return this.U;
    }

    public py G() throws k {
        final int resolve = v.P();
        if (this.x != u.L) {
            assert this.x != null;
            return this.x;
        }
        final pe session = this.m.A(b(-15604, 11614));
        if (session == null) {
            this.H.h(b(-15594, -2977) + StandardCharsets.ISO_8859_1);
            this.U = null;
            this.x = u.O;
            return this.x;
        }
        this.x = session.f(b(-15597, -16405), true);
        this.U = session.m();
        assert this.U != null;
        if (this.x == null) {
            if (this.U.f(b(-15600, 29974))) {
                this.x = u.O;
                H.U(b(-15585, -28296) + this.x.z(50) + b(-15582, 23906) + this.U.z(100));
                return this.x;
            }
            if (this.U.f(b(-15614, -24795))) {
                this.x = u.O;
                H.U(b(-15596, 1257) + this.x.z(50) + b(-15611, -4386) + this.U.z(100));
                return this.x;
            }
            if (this.U.f(b(-15581, -3061))) {
                this.x = u.O;
                H.U(b(-15596, 1257) + this.x.z(50) + b(-15611, -4386) + this.U.z(100));
                return this.x;
            }
            if (this.U.f(b(-15590, 1975))) {
                this.x = u.O;
                H.U(b(-15596, 1257) + this.x.z(50) + b(-15611, -4386) + this.U.z(100));
                return this.x;
            }
            if (this.U.f(b(-15573, 25263))) {
                this.x = u.O;
                H.U(b(-15596, 1257) + this.x.z(50) + b(-15611, -4386) + this.U.z(100));
                return this.x;
            }
            this.x = u.O;
            H.h(b(-15596, 1257) + this.x.z(50) + b(-15612, -13928) + this.U.z(100));
        }
        else if (this.H.s()) {
            this.H.K(b(-15584, -25455) + this.x.z(50) + b(-15610, -26355) + this.U.z(100));
        }
        assert this.x != null;
        return this.x;
    }

    private void j() {
        final int resolve = v.P();
        final p4 systemItem = this.m.l(b(-15608, 27471));
        if (systemItem == null) {
            this.W = null;
        }
        else {
            if (this.m.k()) {
                this.H.v(b(-15607, -25379));
            }
            this.W = systemItem.q();
        }
        final p4 runningItem = this.m.l(b(-15603, 12016));
        if (runningItem == null) {
            this.y = null;
        }
        else {
            this.y = runningItem.c();
            if (this.y.isEmpty() || this.y.G(b(-15580, 22885))) {
                this.y = null;
            }
        }
        if ((this.W != null) && !this.W.h()) {
            if (!this.W.O(b(-15616, -8052))) {
                if (this.W.F(b(-15586, -12866))) {
                    final com.soldanor.f.w.x.v topNode = this.W.D(b(-15586, -12866));
                    assert topNode != null;
                    assert !topNode.h();
                    final py program = topNode.E();
                    if (program != null) {
                        if (this.y == null) {
                            this.y = new com.soldanor.f.w.x.g();
                        }
                        this.y.add(program);
                        this.W = this.W.u(b(-15586, -12866));
                        assert this.W != null;
                    }
                }
            }
        }
        else {
            this.W = null;
        }
        this.X = true;
    }

    public com.soldanor.f.w.x.v t() {
        if (!this.X) {
            this.j();
        }
        return this.W;
    }

    public com.soldanor.f.w.x.g f() {
        if (!this.X) {
            this.j();
        }
        return this.y;
    }

    public boolean k() {
        final p4 running = this.m.l(b(-15592, -29723));
        if (running == null) {
            return false;
        }
        pe dataNode = running.d(b(-15583, -23358));
        if (dataNode == null) {
            dataNode = running.d("");
        }
        if (dataNode == null) {
            return false;
        }
        Integer nActiveItem;
        try {
            nActiveItem = dataNode.M(true);
        } catch (final k rx) {
            this.H.v(b(-15606, -12507) + rx.getMessage() + "");
            return false;
        }
        if (nActiveItem == null) {
            return true;
        }
        return nActiveItem.intValue() > 0;
    }

    public py d() {
        return this.m.s();
    }

    public z V() {
        return this.m;
    }

    public final String e(final String name, final fw additional) {
        if (this.m.k()) {
            return b(-15595, 4929);
        }
        if (or.N(this, additional)) {
            return b(-15578, -30885);
        }
        if (or.e(this, additional)) {
            return b(-15613, 1133);
        }
        if (name != null) {
            return name;
        }
        return this.m.F();
    }

    public final String z() {
        return this.e((String) null, (fw) null);
    }

    // Decodes and caches the string at the given index of the string table.
    private static String b(final int id, final int seed) {
        final int index = (id ^ 0xffffc302) & 0xffff;
        if (f[index] == null) {
            final char[] chars = e[index].toCharArray();
            final int[] shifts = {
                237, 215, 112, 176, 88, 86, 92, 21, 100, 212, 192, 169, 117, 55, 41, 105,
                161, 244, 127, 101, 187, 220, 27, 200, 144, 66, 26, 205, 130, 246, 18, 152,
                168, 236, 132, 229, 90, 45, 149, 64, 59, 5, 30, 39, 31, 250, 150, 136,
                231, 155, 61, 204, 72, 202, 206, 210, 223, 69, 141, 24, 116, 124, 189, 234,
                245, 60, 158, 213, 104, 228, 54, 76, 118, 239, 248, 181, 87, 255, 153, 6,
                68, 34, 10, 28, 134, 50, 71, 53, 102, 148, 172, 73, 241, 43, 196, 180,
                49, 221, 8, 179, 138, 36, 122, 3, 230, 35, 195, 56, 120, 93, 25, 37,
                146, 208, 163, 17, 165, 40, 15, 67, 198, 254, 224, 119, 95, 22, 78, 235,
                77, 216, 51, 99, 62, 142, 197, 184, 233, 97, 186, 70, 157, 177, 137, 65,
                151, 247, 42, 13, 110, 178, 109, 199, 52, 251, 135, 249, 89, 125, 190, 209,
                33, 84, 80, 106, 143, 114, 238, 185, 211, 128, 123, 131, 19, 225, 182, 156,
                47, 14, 147, 162, 98, 203, 32, 183, 96, 191, 107, 94, 38, 219, 91, 83,
                232, 174, 11, 113, 226, 139, 79, 201, 121, 164, 29, 160, 75, 1, 85, 9,
                171, 218, 227, 145, 207, 240, 46, 194, 166, 129, 154, 217, 12, 170, 175, 2,
                167, 222, 57, 133, 16, 0, 159, 44, 7, 74, 115, 63, 126, 173, 214, 242,
                140, 253, 103, 243, 188, 81, 82, 193, 23, 48, 252, 58, 20, 108, 4, 111
            };
            final int shift = shifts[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            f[index] = new String(chars).intern();
        }
        return f[index];
    }
}
