/*
 * Holds one item's name, address and enabled flag.
 */
package app.ticker;

public final class ItemEntry {
    public boolean enabled;
    public String address;

    public String name;
}
