// Stand-in for the transport runtime's internal runtime singleton, written for this app; not the
// library's code.
package k;

import android.content.Context;

import java.util.Collections;

public class r_2 {
    private static r_2 instance;

    /** Sets up the singleton once. */
    public static synchronized void b(Context context) {
        if (instance == null) {
            instance = new r_2();
        }
    }

    /** The singleton; null until b() has run. */
    public static synchronized r_2 a() {
        return instance;
    }

    /**
     * A transport factory for destination: its encodings (b), context (c_2) and runtime (d). The
     * stand-in supports no encodings, so the billing logger switches itself off.
     */
    public A.h_2 c(i.a destination) {
        return new A.h_2(Collections.emptySet(), new j_2(), this, 0);
    }
}
