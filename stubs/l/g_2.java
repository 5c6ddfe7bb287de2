// Stand-in for the transport runtime's internal backend registry, written for this app; not the
// library's code.
package l;

import android.content.Context;

public class g_2 {
    public g_2(Context context, e_2 creationContext) {
    }
}
