// Stand-in for the billing library's internal task-timeout action, written for this app; not the
// library's code. The stand-in client never runs it, so it keeps nothing.
package g;

public class t {
    public t(int kind, b_2 client, Object listener) {
    }
}
