// Stand-in for the billing library's internal billing client, written for this app; not the
// library's code. connection.ServiceConnector is the one implementation.
package g;

import app.ticker.BillingHelper;

import java.util.concurrent.Future;

public abstract class b_2 {
    /** The billing event logger. */
    public BillingHelper f;

    /** Acknowledges the purchase whose token is in params; the result goes to listener. */
    public abstract void a(Object params, a listener);

    /** Ends the connection. */
    public abstract void b();

    /** Whether the client is connected and ready. */
    public abstract boolean c();

    /** The handler that timeouts run on. */
    public abstract Object e();

    /** The result to report when a task could not be scheduled. */
    public abstract f_2 g();

    /** Runs task in the background, and onTimeout if it takes longer than timeoutMillis; null if it could not. */
    public abstract Future<?> h(v task, long timeoutMillis, t onTimeout, Object handler);
}
