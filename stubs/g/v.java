// Stand-in for the billing library's internal purchase-query task, written for this app; not the
// library's code. The stand-in client never runs it, so it keeps nothing.
package g;

public class v {
    public v(b_2 client, Object listener) {
    }
}
