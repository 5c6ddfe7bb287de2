// Stand-in for the transport runtime's internal executor provider, written for this app; not the
// library's code.
package k;

import java.util.concurrent.Executors;

public class n_2 implements m.b_2 {
    public static final n_2 a = new n_2();

    @Override
    public Object a() {
        return new p_2(Executors.newSingleThreadExecutor());
    }
}
