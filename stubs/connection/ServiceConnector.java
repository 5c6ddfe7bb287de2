// Stand-in for the billing library's billing client, written for this app; not the library's
// code. It never connects: every purchase check answers "billing unavailable", so the app stays
// unpaid and no purchases ever come back.
package connection;

import android.content.Context;

import app.ticker.BillingHelper;

import com.google.android.gms.internal.play_billing.D0;

import g.a;
import g.b_2;
import g.c;
import g.f_2;
import g.i_2;
import g.p_2;
import g.t;
import g.v;

import java.util.concurrent.Future;

public class ServiceConnector extends b_2 {
    private boolean ready;

    /** The purchases listener is never called, as no purchases come back. */
    public ServiceConnector(Context context, i_2 listener) {
        this.f = new BillingHelper(context, (D0) null);
    }

    /** Reports "billing unavailable" (3) to the listener straight away. */
    public void connect(c listener) {
        f_2 result = new f_2();
        result.b = 3;
        listener.b(result);
    }

    @Override
    public void a(Object params, a listener) {
        listener.b(p_2.j);
    }

    @Override
    public void b() {
        ready = false;
    }

    @Override
    public boolean c() {
        return ready;
    }

    @Override
    public Object e() {
        return null;
    }

    @Override
    public f_2 g() {
        return p_2.j;
    }

    @Override
    public Future<?> h(v task, long timeoutMillis, t onTimeout, Object handler) {
        return null;
    }
}
