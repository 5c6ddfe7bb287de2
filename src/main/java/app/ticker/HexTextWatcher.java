/*
 * Keeps a hex text field and a colour picker in step. Mode 0 serves ColorPickerDialog, accepts
 * digits only and rewrites rgbText. Mode 1 serves TextColorPickerDialog, also accepts '#', and
 * rewrites hexEdit. onTextChanged rolls invalid input back to the last accepted text.
 * afterTextChanged records valid text, parses it, and pushes the colour only when it differs from
 * the picker's current colour, so an unchanged value causes no update.
 */
package app.ticker;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;

public final class HexTextWatcher implements TextWatcher {

    public final Dialog target;
    /**
     * Last text that passed the hex check. It is null until the first valid edit, and while null
     * no rollback happens.
     */
    public String lastValidText;
    /**
     * Read once at construction. It decides whether parsed colours are forced opaque and how they
     * are compared with the picker's colour.
     */
    public final boolean alphaSliderVisible;
    public final int mode;

    public HexTextWatcher(final ColorPickerDialog dialog) {
        super();

        this.mode = 0;
        this.target = dialog;
        this.alphaSliderVisible = dialog.colorPicker.getAlphaSliderVisible();
    }

    public HexTextWatcher(final TextColorPickerDialog dialog) {
        super();

        this.mode = 1;
        this.target = dialog;
        this.alphaSliderVisible = dialog.colorPicker.getAlphaSliderVisible();
    }

    public final void onTextChanged(final CharSequence s, final int start, final int before, final int after) {
        switch (this.mode) {
            case 0: {
                final String str = s.toString();
                final int length = s.length();
                final String validString = "[a-fA-F0-9]+";
                final boolean matches = str.matches(validString);

                // Revert to the last valid value when invalid characters are typed
                if (!matches && length > 0) {
                    // Invalid input stays in place when no valid text has been seen yet. Restoring
                    // the text re-enters this watcher, but the restored value passes the check.
                    if (this.lastValidText != null) {
                        ((ColorPickerDialog) this.target).rgbText.setText(this.lastValidText);
                        ((ColorPickerDialog) this.target).rgbText.setSelection(start);
                    }
                }

                return;
            }
            default: {
                final String str = s.toString();
                final int length = s.length();
                final String validString = "[a-fA-F0-9#]+";
                final boolean matches = str.matches(validString);

                if (!matches && length > 0) {
                    if (this.lastValidText != null) {
                        ((TextColorPickerDialog) this.target).hexEdit.setText(this.lastValidText);
                        ((TextColorPickerDialog) this.target).hexEdit.setSelection(start);
                    }
                }

                return;
            }
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void afterTextChanged(final Editable s) {
        switch (this.mode) {
            case 0: {
                final String colorString = s.toString();

                if (colorString.matches("[a-fA-F0-9]+") && colorString.length() > 0) {
                    this.lastValidText = s.toString();

                    // Parsed as a long so that eight digits with a high alpha fit, then narrowed
                    // to int. For example, "FF00FF00" gives 0xFF00FF00, and "00FF00" without the
                    // alpha slider is ORed to 0xFF00FF00.
                    final int color = (int) Long.parseLong(this.lastValidText, 16);

                    // The picker and the new-colour panel are set only when the parsed colour,
                    // made opaque if there is no alpha slider, differs from the picker's current
                    // colour.
                    if (((ColorPickerDialog) this.target).colorPicker.getColor() != (color | (this.alphaSliderVisible ? 0 : 0xff000000))) {
                        final int realColor = this.alphaSliderVisible ? color : (color | 0xff000000);

                        ((ColorPickerDialog) this.target).colorPicker.setColor(realColor);
                        ((ColorPickerDialog) this.target).newColorPanel.setColor(realColor);
                    }
                }

                break;
            }
            default: {
                String colorString = s.toString();

                // A missing '#' is put back by rewriting the field, which re-enters this watcher
                // with the prefixed text.
                if (!colorString.startsWith("#")) {
                    colorString = "#".concat(colorString);

                    ((TextColorPickerDialog) this.target).hexEdit.setText(colorString);
                }

                if (colorString.matches("#[a-fA-F0-9]+") && colorString.length() > 0) {
                    final String text = s.toString();

                    this.lastValidText = text;

                    // The '#' is stripped before parsing; for example, "#80FF0000" gives
                    // 0x80FF0000.
                    final int color = (int) Long.parseLong((!text.startsWith("#") ? "#".concat(text) : text).substring(1), 16);

                    if (((TextColorPickerDialog) this.target).colorPicker.getColor() != (color | (this.alphaSliderVisible ? 0 : 0xff000000))) {
                        final int realColor = this.alphaSliderVisible ? color : (color | 0xff000000);

                        ((TextColorPickerDialog) this.target).colorPicker.setColor(realColor);
                        ((TextColorPickerDialog) this.target).updateColor(realColor);
                    }
                }

                break;
            }
        }
    }
}
