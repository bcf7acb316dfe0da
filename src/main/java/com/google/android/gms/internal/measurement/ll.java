/*
 * Static methods a() to d() each read one boolean from the lk object that zza() obtains from a
 * shared static instance; each constructor passes the supplier through cs.a before it is stored.
 */
package com.google.android.gms.internal.measurement;

public final class ll implements cq {
    private static ll a = new ll();
    private final cq<lk> b;

    public ll() {
        this(cs.a(new ln()));
    }

    private ll(cq<lk> supplier) {
        this.b = cs.a(supplier);
    }

    public static boolean a() {
        return ((lk) a.zza()).a();
    }

    public static boolean b() {
        return ((lk) a.zza()).b();
    }

    public static boolean c() {
        return ((lk) a.zza()).c();
    }

    public static boolean d() {
        return ((lk) a.zza()).d();
    }

    @Override
    public final Object zza() {
        return (lk) this.b.zza();
    }
}
