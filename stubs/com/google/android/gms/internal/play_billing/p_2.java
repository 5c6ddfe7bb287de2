// Stand-in for the billing library's internal logging helper, written for this app; not the
// library's code.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public class p_2 {
    /** Logs a warning. */
    public static void e(String tag, String message) {
        Log.w(tag, message);
    }
}
