// Stand-in for the billing library's internal empty-list holder, written for this app; not the
// library's code.
package com.google.android.gms.internal.play_billing;

public class O0 {
    public static final M0 b = new M0();
}
