// Stand-in for the transport runtime's internal event priority, written for this app; not the
// library's code.
package h;

public enum c {
    DEFAULT,
    HIGHEST,
    VERY_LOW
}
