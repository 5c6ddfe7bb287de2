// Stand-in for the transport runtime's internal provider type, written for this app; not the
// library's code.
package C;

public interface a {
}
