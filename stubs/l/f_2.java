// Stand-in for the transport runtime's internal factory over the context, written for this app;
// not the library's code. Nothing in the app asks it for a value, so it provides none.
package l;

import app.ticker.ComponentGraph;

public class f_2 implements m.b_2 {
    public f_2(ComponentGraph context, int kind) {
    }

    @Override
    public Object a() {
        return null;
    }
}
