// Stand-in for the billing library's internal purchases-updated listener, written for this app;
// not the library's code.
package g;

import java.util.List;

public interface i_2 {
    void d(f_2 result, List list);
}
