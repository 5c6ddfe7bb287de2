// Stand-in for the transport runtime's internal scheduling flag, written for this app; not the
// library's code.
package q;

public enum f_2 {
    DEVICE_IDLE
}
