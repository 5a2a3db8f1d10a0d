/*
 * Runs a named task that registers a `b` callback on the owner's `q`, then calls `N` on it. A
 * `com.soldanor.i.x` failure is routed to `w` and a `pc` failure to `H`. The static methods let
 * helpers report errors through `C`, `H` and `w`.
 */
package com.soldanor.w.p;

import com.soldanor.d.h0;
import com.soldanor.d.pc;
import com.soldanor.o.f.xi;

import java.io.IOException;

class zy extends xi<IOException, pc, com.soldanor.i.x> {
    
    final v N;

    zy(v owner, h0 sync, String name) {
        super(sync, name);
        this.N = owner;
    }

    @Override
    public void run() {
        q.B(this.N.K).x(new b(this));
        
        try {
            this.N.K.L.N(q.B(this.N.K), true);
        } catch (com.soldanor.i.x e) {
            this.w(e);
        } catch (pc e) {
            this.H(e);
        }
        
        // This is reached after either caught failure, but not if an unchecked exception escapes.
        com.soldanor.d.w.D.v();
    }

    // Static accessors used by the helper classes of this package
    static void i(zy task, Exception error) {
        task.C(error);
    }

    static void e(zy task, Exception error) {
        task.H(error);
    }

    static void Q(zy task, Exception error) {
        task.w(error);
    }
}
