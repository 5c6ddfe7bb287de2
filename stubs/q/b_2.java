// Stand-in for the transport runtime's internal scheduler config (clock and schedule per
// priority), written for this app; not the library's code.
package q;

import java.util.Map;

public class b_2 {
    public b_2(Object clock, Map<?, ?> schedules) {
    }
}
