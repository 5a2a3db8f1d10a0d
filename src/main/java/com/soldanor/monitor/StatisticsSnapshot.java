package com.soldanor.monitor;

/**
 * Values of the server statistics taken at one moment.
 */
public interface StatisticsSnapshot {

    public long w();
    public long r();
    public long f();
    public long T();
    public long O();
    public long F();
    public long x();
    public long h();
    public long v();
    public long J();
    public long G();
    public long CU();
    public long q();
    public long g();
    public long K();
    public long e();
    public long X();
    public long I();
    public long l();
    public long d();
    public long D();
    public long o();
    public long y();
    public long M();
    public long u();
    public long U();
    public long Cj();
    public long Z();
    public double S();
    public double Y();
    public double z();
    public long j();
    public long Cg();
    public long Q();
    public long W();
    public long A();
    public long Ci();
    public long c();
    public long n();
    public long k();
    public double L();
    public long R();
    public long E();
    public long a();
    public long N();
    public long H();
    public long Ca();
    public double B();
    public long p();
    public long b();
    public long V();
    public long m();
    public long t();
    public java.util.Date C();
}
