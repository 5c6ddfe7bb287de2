// Stand-in for the transport runtime's internal scheduler, written for this app; not the
// library's code.
package p;

public class d_2 {
    public d_2(C.a executor, C.a backendRegistry, A.h_2 encodingRegistry, C.a eventStore, C.a eventStore2) {
    }
}
