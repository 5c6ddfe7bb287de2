// Stand-in for the transport runtime's internal backend-registry input, written for this app; not the
// library's code.
package l;

public class e_2 {
}
