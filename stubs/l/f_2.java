// Stand-in for the transport runtime's internal factory over the context (kind 0: an e_2 for
// the backend registry, 1: the package name, 2: an r.j_2 for the event store), written for
// this app; not the library's code.
package l;

import android.content.Context;

import app.ticker.ComponentGraph;

public class f_2 implements m.b_2 {
    private final ComponentGraph context;
    private final int kind;

    public f_2(ComponentGraph context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object a() {
        switch (this.kind) {
            case 0:
                return new e_2();
            case 2:
                return new r.j_2();
            default:
                return ((Context) this.context.a()).getPackageName();
        }
    }
}
