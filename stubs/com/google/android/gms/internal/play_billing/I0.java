// Stand-in for the billing library's internal log entry, written for this app; not the library's
// code. The logger sends nothing, so the entry keeps nothing.
package com.google.android.gms.internal.play_billing;

public class I0 {
    /** A builder for a new entry. */
    public static z_2 m() {
        z_2 builder = new z_2();
        builder.b = new I0();
        return builder;
    }

    /** Sets the entry's log context. */
    public static void o(I0 entry, D0 context) {
    }

    /** Sets the entry's event. */
    public static void p(I0 entry, w0 event) {
    }

    /** Sets the entry's event details. */
    public static void l(I0 entry, z0 details) {
    }
}
