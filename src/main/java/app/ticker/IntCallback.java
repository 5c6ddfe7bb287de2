package app.ticker;

/**
 * A callback with a single int as parameter.
 */
public interface IntCallback
{
    /**
     * Single abstract method, so a lambda can implement it.
     */
    void accept(int i);
}
