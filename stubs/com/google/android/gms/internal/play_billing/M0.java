// Stand-in for the billing library's internal immutable list type, written for this app; not the
// library's code.
package com.google.android.gms.internal.play_billing;

public class M0 {
}
