// Stand-in for the transport runtime's internal safe executor, written for this app; not the
// library's code.
package k;

import java.util.concurrent.Executor;

public class p_2 {
    public p_2(Executor executor) {
    }
}
