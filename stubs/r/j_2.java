// Stand-in for the transport runtime's internal event-store input, written for this app; not the
// library's code.
package r;

public class j_2 {
}
