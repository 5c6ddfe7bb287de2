// Stand-in for the transport runtime's internal per-priority schedule (delay, maximum delay,
// flags), written for this app; not the library's code.
package q;

import java.util.Set;

public class c {
    public c(long delay, long maxDelay, Set<f_2> flags) {
    }
}
