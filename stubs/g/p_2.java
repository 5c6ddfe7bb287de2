// Stand-in for the billing library's internal table of ready-made BillingResults, written for
// this app; not the library's code.
package g;

public class p_2 {
    /** The client is not connected (service disconnected, -1). */
    public static final f_2 j = new f_2();
    /** The caller passed a bad argument (developer error, 5). */
    public static final f_2 e = new f_2();

    static {
        j.b = -1;
        e.b = 5;
    }
}
