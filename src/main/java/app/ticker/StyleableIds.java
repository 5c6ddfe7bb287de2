/*
 * Holds a single-element styleable array, whose index 0 addresses its only attribute.
 */
package app.ticker;

public abstract class StyleableIds {
    public static final int[] styleables = {2130903064};
}
