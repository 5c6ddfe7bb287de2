// Stand-in for the transport runtime's internal component (its providers), written for this app;
// not the library's code.
package k;

import app.ticker.ComponentGraph;

public class k_2 {
    /** Executor. */
    public C.a a;
    /** Context. */
    public ComponentGraph b;
    /** Backend registry. */
    public C.a c;
    /** Factory for what the event store is built on. */
    public l.f_2 d;
    /** Event store. */
    public C.a e;
    /** Scheduler, uploader and initializer together. */
    public C.a f;
}
