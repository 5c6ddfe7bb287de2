// Stand-in for the billing library's internal empty purchase list, written for this app; not the
// library's code.
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

public class b_2 {
    public static final List<Object> e = Collections.emptyList();
}
