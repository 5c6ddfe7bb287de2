// Stand-in for the transport runtime's internal work initializer (its providers), written for
// this app; not the library's code.
package d;

public class a {
    /** Executor. */
    public C.a a;
    /** Event store. */
    public C.a b;
    /** Encoding registry. */
    public A.h_2 c;
    /** Event store. */
    public C.a d;
}
