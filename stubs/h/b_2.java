// Stand-in for the transport runtime's internal encoding name, written for this app; not the
// library's code.
package h;

public class b_2 {
    public b_2(String name) {
    }
}
