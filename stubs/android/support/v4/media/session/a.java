// Stand-in for an internal helper (class a) that makes billing log events, written for this app;
// not the library's code.
package android.support.v4.media.session;

import com.google.android.gms.internal.play_billing.w0;

public class a {
    /** A log event for the given reason, operation and result. */
    public static w0 k(int reason, int operation, g.f_2 result) {
        return new w0();
    }
}
