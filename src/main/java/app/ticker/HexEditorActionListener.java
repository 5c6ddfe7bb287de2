/*
 * Applies a hex colour typed into ColorPickerDialog's hex field when the keyboard's Done action
 * fires. It hides the keyboard, parses the text with Color.parseColor after adding a missing '#',
 * and pushes the colour into the picker, or turns the text red on failure. Other actions return
 * false so default handling still runs.
 */
package app.ticker;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class HexEditorActionListener implements TextView.OnEditorActionListener {

    public final ColorPickerDialog dialog;

    public HexEditorActionListener(final ColorPickerDialog dialog) {
        super();

        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            final String hexVal = dialog.hexEdit.getText().toString();

            if (hexVal.length() <= 5 && hexVal.length() >= 10) {
                dialog.hexEdit.setTextColor(Color.RED);
            } else {
                try {
                    // For example, "FF8800" becomes "#FF8800" and parses to 0xFFFF8800. Text that
                    // Color.parseColor rejects throws IllegalArgumentException and turns the text
                    // red.
                    final int c = Color.parseColor(!hexVal.startsWith("#") ? "#".concat(hexVal) : hexVal);

                    dialog.colorPicker.applyColor(c, true);
                    dialog.hexEdit.setTextColor(dialog.textColor);
                } catch (IllegalArgumentException e) {
                    dialog.hexEdit.setTextColor(Color.RED);
                }
            }

            // Returning true marks the Done action as consumed.
            return true;
        }

        return false;
    }
}
