// Stand-in for the billing library's internal event logger backend, written for this app; not
// the library's code. It sends nothing anywhere.
package g;

import com.google.android.gms.internal.play_billing.I0;

public class q_2 {
    /** Set when logging could not be set up. */
    public boolean a;
    /** The transport the entries would go to. */
    public A.h_2 b;

    public void a(I0 entry) {
    }
}
