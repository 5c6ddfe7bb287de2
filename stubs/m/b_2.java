// Stand-in for the transport runtime's internal provider interface, written for this app; not
// the library's code.
package m;

public interface b_2 {
    /** Makes or returns the provided object. */
    Object a();
}
