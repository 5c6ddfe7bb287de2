// Stand-in for the transport runtime's internal log destination, written for this app; not the
// library's code.
package i;

public class a {
    public static final a e = new a();
}
