// Stand-in for the transport runtime's internal uploader (its providers), written for this app;
// not the library's code.
package j;

public class k_2 {
    /** Context provider. */
    public Object a;
    /** Backend registry. */
    public C.a b;
    /** Event store. */
    public C.a c;
    /** Encoding registry. */
    public A.h_2 d;
    /** Executor. */
    public C.a e;
    /** Event store. */
    public C.a f;
    /** Event store. */
    public C.a g;
}
