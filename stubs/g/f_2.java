// Stand-in for the billing library's internal BillingResult (response code in b), written for
// this app; not the library's code.
package g;

public class f_2 {
    /** Response code: 0 is OK, anything else an error (3 = billing unavailable). */
    public int b;
}
