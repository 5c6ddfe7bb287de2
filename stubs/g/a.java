// Stand-in for the billing library's internal purchase-acknowledged listener, written for this
// app; not the library's code.
package g;

public interface a {
    void b(f_2 result);
}
