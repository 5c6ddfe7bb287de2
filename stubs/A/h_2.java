// Stand-in for the transport runtime's internal three-part holder (the callers use it for a
// transport factory, a transport, an encoding registry and the scheduler-uploader-initializer
// group), written for this app; not the library's code.
package A;

public class h_2 implements m.b_2 {
    public Object b;
    public Object c_2;
    public Object d;

    /** kind tells what the parts are; the stand-in only keeps them. */
    public h_2(Object b, Object c_2, Object d, int kind) {
        this.b = b;
        this.c_2 = c_2;
        this.d = d;
    }

    /** As a provider it gives itself, with its parts. */
    @Override
    public Object a() {
        return this;
    }
}
