// Stand-in for the transport runtime's internal transport context, written for this app; not the
// library's code.
package k;

public class j_2 {
}
