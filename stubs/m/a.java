// Stand-in for the transport runtime's internal provider wrapper, written for this app; not the
// library's code.
package m;

public class a implements C.a {
    private final b_2 provider;

    private a(b_2 provider) {
        this.provider = provider;
    }

    /** Wraps provider as a C.a. */
    public static C.a b(b_2 provider) {
        return new a(provider);
    }
}
