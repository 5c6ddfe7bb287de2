/*
 * Dialog that mirrors the picker's current colour into a preview panel and text fields, and
 * reports the chosen colour to a ColorPickerPreference. Changes from ColorPickerView arrive
 * through onColorChanged, which updates the new-colour panel and the text fields. Tapping the
 * new-colour panel commits the colour, and every click handled here dismisses the dialog. The old
 * and new colours survive recreation through the saved-state bundle.
 */
package app.ticker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.meltara.notificationsticker.ColorPickerPanelView;
import com.meltara.notificationsticker.ColorPickerPreference;
import com.meltara.notificationsticker.ColorPickerView;
import com.meltara.notificationsticker.R;

import java.util.Locale;

public final class ColorPickerDialog extends Dialog implements OnColorChangedListener, View.OnClickListener {

    public ColorPickerPreference preference;
    public View container;
    /**
     * Gates whether onColorChanged refreshes the hex field; the RGB text is refreshed regardless.
     */
    public boolean alphaSliderEnabled;
    public ColorPickerView colorPicker;
    public ColorPickerPanelView newColorPanel, oldColorPanel;
    public EditText hexEdit, rgbText;
    /**
     * Normal colour of the hex text, restored after an entry has been shown in red.
     */
    public ColorStateList textColor;

    public ColorPickerDialog(final Context context) {
        super(context);
    }

    public final void onClick(final View v) {
        // Only the new-colour panel passes its colour on. Any click, including that one, then
        // dismisses the dialog.
        if (v.getId() == R.id.new_color_panel && this.preference != null)
            this.preference.onColorSelected(this.newColorPanel.getColor());

        dismiss();
    }

    @Override
    public final void onColorChanged(final int color) {
        this.newColorPanel.setColor(color);

        if (this.alphaSliderEnabled)
            updateHexText(color);

        updateRgbText(color);
    }

    public final void updateHexText(final int color) {
        String result = "";

        if (this.colorPicker.getAlphaSliderVisible()) {
            final String alpha = Integer.toHexString(Color.alpha(color));
            final String red = Integer.toHexString(Color.red(color));
            final String green = Integer.toHexString(Color.green(color));
            final String blue = Integer.toHexString(Color.blue(color));

            // Each channel is hex-formatted and left-padded to two digits. For example, alpha 255,
            // red 5, green 160 and blue 0 give #FF05A000.
            result = ("#" + (alpha.length() == 1 ? "0".concat(alpha) : alpha) + (red.length() == 1 ? "0".concat(red) : red)
                    + (green.length() == 1 ? "0".concat(green) : green) + (blue.length() == 1 ? "0".concat(blue) : blue))
                    .toUpperCase(Locale.getDefault());
        } else {
            // Without the alpha slider the alpha channel is left out, giving #RRGGBB.
            final String red = Integer.toHexString(Color.red(color));
            final String green = Integer.toHexString(Color.green(color));
            final String blue = Integer.toHexString(Color.blue(color));

            result = ("#" + (red.length() == 1 ? "0".concat(red) : red) + (green.length() == 1 ? "0".concat(green) : green)
                    + (blue.length() == 1 ? "0".concat(blue) : blue)).toUpperCase(Locale.getDefault());
        }

        this.hexEdit.setText(result);
        this.hexEdit.setTextColor(this.textColor);
    }

    public final void updateRgbText(int color) {
        // Without the alpha slider only the RGB part is shown
        if (this.colorPicker != null && !this.colorPicker.getAlphaSliderVisible())
            color &= 0xffffff;

        if (this.rgbText != null)
            this.rgbText.setText(String.format("%H", color));
    }

    /**
     * Caps hex input at 9 characters (# plus 8 digits) when alpha is shown, and at 7 characters (#
     * plus 6 digits) otherwise.
     */
    public final void updateFilters() {
        if (this.colorPicker.getAlphaSliderVisible())
            this.hexEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
        else
            this.hexEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
    }

    public final Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();

        // Saves both panel colours under old_color and new_color, the same keys
        // onRestoreInstanceState reads.
        state.putInt("old_color", this.oldColorPanel.getColor());
        state.putInt("new_color", this.newColorPanel.getColor());
        return state;
    }

    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.oldColorPanel.setColor(savedInstanceState.getInt("old_color"));
        // The restored new colour goes into the picker itself, while the old colour goes only into
        // its panel.
        this.colorPicker.applyColor(savedInstanceState.getInt("new_color"), true);
    }
}
