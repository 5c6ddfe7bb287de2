// Stand-in for the billing library's internal purchase broadcast receiver, written for this app;
// not the library's code. No purchase broadcasts come, so it acts on none.
package g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ticker.BillingHelper;

public class r_2 extends BroadcastReceiver {
    /** Whether the receiver is registered. */
    public boolean c;
    /** The helper that owns this receiver (as its secondary). */
    public BillingHelper d;

    public r_2(BillingHelper owner, i_2 listener, BillingHelper helper) {
        this.d = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
