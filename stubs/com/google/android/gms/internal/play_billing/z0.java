// Stand-in for the billing library's internal log event details, written for this app; not the
// library's code.
package com.google.android.gms.internal.play_billing;

public class z0 {
}
