/*
 * Holds one app's label, package name and enabled flag.
 */
package app.ticker;

public final class AppEntry {
    public boolean enabled;
    public String label;

    public String packageName;
}
