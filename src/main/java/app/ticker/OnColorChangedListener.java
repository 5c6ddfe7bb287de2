/*
 * Receives each colour ColorPickerView reports after a touch or a notifying applyColor.
 */
package app.ticker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
