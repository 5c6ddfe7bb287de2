// Stand-in for the billing library's internal log entry builder, written for this app; not the
// library's code.
package com.google.android.gms.internal.play_billing;

public class z_2 {
    /** The entry being built (an I0). */
    public Object b;

    /** Readies the entry for changes; the stand-in's entry is always ready. */
    public void c() {
    }

    /** The built entry. */
    public Object a() {
        return b;
    }
}
