// Stand-in for the transport runtime's internal event store, written for this app; not the
// library's code.
package r;

public class h_2 {
    public h_2(Object wallClock, Object monotonicClock, a config, j_2 input, C.a name) {
    }
}
