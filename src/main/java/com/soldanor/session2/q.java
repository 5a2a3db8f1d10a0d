/*
 * Does nothing for every event. Q and r always return false, and y just forwards to the empty z. k
 * shares one instance of it after H() has been called.
 */
package com.soldanor.session2;

import com.soldanor.d.hi;
import com.soldanor.internal.events.n;
import com.soldanor.subscription.e;

final class q implements com.soldanor.w.s.k {

    @Override
    public void M(String cause) {
    }

    @Override
    public void J() {
    }

    @Override
    public void z(e item, String snapshot) {
    }

    @Override
    public void d(hi value, String text) {
    }

    @Override
    public void y(String message, e item, String snapshot) {
        z(item, snapshot);
    }

    @Override
    public void R(n context) {
    }

    @Override
    public boolean Q() {
        return false;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public void R(String message, boolean flag) {
    }
}
