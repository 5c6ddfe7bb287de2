// Stand-in for the transport runtime's internal event store config, written for this app; not the
// library's code.
package r;

public class a {
    public static final a f = new a();
}
