// Stand-in for the billing library's internal connection-state listener, written for this app;
// not the library's code.
package g;

public interface c {
    /** The connection attempt finished with the given result. */
    void b(f_2 result);

    /** The connection to the billing service was lost. */
    void c();
}
