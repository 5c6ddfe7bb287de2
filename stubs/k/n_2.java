// Stand-in for the transport runtime's internal executor provider, written for this app; not the
// library's code. Nothing in the app asks it for an executor, so it provides none.
package k;

public class n_2 implements m.b_2 {
    public static final n_2 a = new n_2();

    @Override
    public Object a() {
        return null;
    }
}
