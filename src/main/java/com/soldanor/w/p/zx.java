/*
 * Builds and drives a controller around a session, an adapter and a policy. The constructor
 * derives a flow flag and two check values from `info`, wraps them into a topic, gets `D` from the
 * accessor and then builds `U` on top of it. Most public methods delegate to `U` or `D`. `e` shuts
 * down through both. `L` picks a deadline for a batch and reports the change in `s.M()` to `U`.
 * The package-level static methods give helper classes access to the private fields and to `L`.
 */
package com.soldanor.w.p;

import com.soldanor.d.h1;
import com.soldanor.d.py;
import com.soldanor.request.q8;
import com.soldanor.i.l_;
import com.soldanor.i.buffer.ok;
import com.soldanor.i.buffer.ox;
import com.soldanor.i.buffer.oy;
import com.soldanor.dispatch.events.ex;
import com.soldanor.dispatch.events.fr;
import com.soldanor.subscription.me;

public class zx {

    public final t i;
    private final n P;
    private final py Z;
    private final q U;
    private final com.soldanor.w.s.c D;
    private final a s;
    /**
     * Threshold that `L` compares against; a value of -1 turns that comparison off.
     */
    private static final long r;

    static {
        // The key passed to k.X is kept XOR-encoded and decoded at class load
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 103;
                    break;
                case 4:
                    key = 4;
                    break;
                case 5:
                    key = 104;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (95 ^ key));
        }
        r = com.soldanor.init.k.X(new String(chars).intern(), 1400L);
    }

    /**
     * `D` must be created before `U`, because `q` is built from it, and `D.c` runs last, once
     * every field is set.
     */
    public zx(oy session, com.soldanor.w.s.q accessor, fr info, me adapter, boolean isSink, a policy, long timeout, long period, py clock) {
        this.i = t.Y(t.class, this);
        this.P = n.V(n.class, this);
        
        // `ok` receives a flowing flag that is true exactly when `policy.y()` returns false.
        boolean flowing = !policy.y();
        
        long upCheck = h1.t(info.g);
        long downCheck = h1.t(info.x);
        
        com.soldanor.i.s.e topic = new com.soldanor.i.s.e(new com.soldanor.i.s.u(adapter.G()), new ok(adapter, timeout, upCheck, downCheck, period, flowing));
        
        this.D = accessor.w(adapter, isSink, policy, topic);
        this.U = new q(session, this.D);
        this.s = policy;
        
        // The supplied clock is wrapped by `py.B` with 1000 and kept as `Z` for helpers.
        this.Z = py.B(clock, 1000);
        
        this.D.c(session.u());
    }

    public final String r() {
        return this.U.L.a();
    }

    public final boolean C() {
        return this.U.L.B();
    }

    public final boolean m() {
        return this.D.K().h();
    }

    public com.soldanor.i.s.e u() {
        return this.D.i();
    }

    public ex G() {
        return this.U.e();
    }

    public l_ z() {
        return this.U.w();
    }

    /**
     * `D`'s current `K()` and `i()` are read at call time and handed to `U.w` with a fresh `w`
     * callback bound to this controller.
     */
    public final void U(Long sync, boolean notify) throws com.soldanor.i.d, com.soldanor.y.d.c {
        w callback = new w(this, null);
        this.U.w(callback, this.D.K(), this.D.i(), sync, notify);
    }

    /**
     * `D.g()` runs before either exception, so it is reached on every path where `U.P` returns
     * normally. When both `drained` and `hard` are true, `q8(false)` wins.
     */
    public final void e(boolean destructive) throws q8 {
        boolean hard = this.U.a();
        boolean soft = destructive || hard;
        boolean drained = this.U.P(soft);
        this.D.g();
        if (drained) {
            throw new q8(false);
        }
        if (hard) {
            throw new q8(true);
        }
    }

    /**
     * When `s.S()` is false the deadline stays -1. Otherwise the delay is used unless `threshold >
     * r` with `r` not -1, for example `r = -1` always yields the delay.
     */
    private void L(ox batch) {
        long deadline = -1L;
        
        if (this.s.S()) {
            assert this.D.i().s.W();
            
            long delay = this.D.i().s.z();
            long allowance = h1.g(delay, this.s.s());
            long threshold = h1.P(allowance);
            
            if (threshold > r && r != -1L) {
                deadline = -1L;
            } else {
                deadline = delay;
            }
        }
        
        long before = this.s.M();
        this.D.S(batch, deadline);
        // `U.f` receives `h1.g` of `s.M()` after and before `D.S`.
        long increment = h1.g(this.s.M(), before);
        
        this.U.f(increment);
    }

    // Static accessors used by the helper classes of this package
    static a U(zx controller) {
        return controller.s;
    }

    static py p(zx controller) {
        return controller.Z;
    }

    static q Z(zx controller) {
        return controller.U;
    }

    static com.soldanor.w.s.c A(zx controller) {
        return controller.D;
    }

    static n M(zx controller) {
        return controller.P;
    }

    static void k(zx controller, ox batch) {
        controller.L(batch);
    }
}
