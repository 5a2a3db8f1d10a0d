/*
 * Answers each k event by passing markers and values to the inherited s and Q calls. M calls s
 * with I, and R(String, boolean) calls s with Y. z calls s with R, then writes item.L in decimal,
 * then t.z(snapshot). y drops the message and behaves exactly like z. d and R(context) do nothing,
 * and Q and r always return false.
 */
package com.soldanor.w.m;

import com.soldanor.d.hi;
import com.soldanor.w.s.k;
import com.soldanor.session2.v;

public class b extends c implements k {
    public b(v session) {
        super(session);
    }

    @Override
    public void d(hi value, String text) {
    }

    @Override
    public void J() {
        Q("");
        assert false;
    }

    @Override
    public void M(String cause) {
        s(I);
    }

    @Override
    public void R(com.soldanor.i.e.n context) {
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
    public void z(com.soldanor.y.e item, String snapshot) {

        s(R);
        // Integer.toString writes the value in base 10 with a leading minus sign when it is
        // negative.
        Q(Integer.toString(item.L));
        Q(t.z(snapshot));
    }

    @Override
    public void y(String message, com.soldanor.y.e item, String snapshot) {
        z(item, snapshot);
    }

    @Override
    public void R(String message, boolean flag) {
        s(Y);
    }
}
