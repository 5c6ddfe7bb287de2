/*
 * Keeps a working copy of the style string and the index of the field being edited. Checking a
 * radio button loads that field's colour into the picker and the hex field without notifying. Each
 * later picker change rewrites only that field and echoes it to the hex field. Nothing reaches the
 * preference until OK, so dismissing the dialog leaves the stored style unchanged.
 */
package app.ticker;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.meltara.notificationsticker.ColorPickerTextPreference;
import com.meltara.notificationsticker.ColorPickerView;
import com.meltara.notificationsticker.R;

/**
 * Edits a text style string one colour at a time (fill and outline, each for dark and light mode,
 * in the order of the radio buttons) plus its bold flag; OK hands the whole string to the preference.
 */
public final class TextColorPickerDialog extends Dialog implements OnColorChangedListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public final ColorPickerTextPreference preference;
    /**
     * Working copy that updateColor edits in place; it is handed on only through onClick.
     */
    public String style;
    /**
     * Index into the ';'-separated fields of style, set by onCheckedChanged and read by
     * updateColor.
     */
    public int entry;
    public ColorPickerView colorPicker;
    public EditText hexEdit;
    public CheckBox bold;

    public TextColorPickerDialog(final ColorPickerTextPreference preference, final String style) {
        super(preference.getContext());

        this.preference = preference;
        this.style = style;

        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_text_color_picker, null);
        final RadioGroup entries = layout.findViewById(R.id.text_color_entries);

        this.colorPicker = layout.findViewById(R.id.color_picker_view);
        this.hexEdit = layout.findViewById(R.id.hex_val);
        this.bold = layout.findViewById(R.id.bold);

        this.colorPicker.setAlphaSliderVisible(true);
        this.colorPicker.setOnColorChangedListener(this);
        this.hexEdit.addTextChangedListener(new HexTextWatcher(this));
        this.bold.setChecked(TickerUtils.parseIntAt(4, style) > 0);
        layout.findViewById(R.id.okbutton).setOnClickListener(this);

        // Set before check so that checking the first entry can run onCheckedChanged and load its
        // colour.
        entries.setOnCheckedChangeListener(this);
        entries.check(R.id.fill_dark);

        setTitle(preference.getTitle());
        setContentView(layout);
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // The child index doubles as the field index, so the group's children must be the four
        // radio buttons in style order.
        this.entry = group.indexOfChild(group.findViewById(checkedId));

        final int color = TickerUtils.getColorAt(this.entry, this.style);

        // setColor does not notify, so switching entry leaves style untouched.
        this.colorPicker.setColor(color);
        this.hexEdit.setText(TickerUtils.colorToHex(color));
    }

    @Override
    public final void onColorChanged(final int color) {
        updateColor(color);
        this.hexEdit.setText(TickerUtils.colorToHex(color));
    }

    /** Replaces the entry being edited; the other entries keep their text. */
    public final void updateColor(final int color) {
        final String[] entries = this.style.split(";");

        entries[this.entry] = TickerUtils.colorToHex(color);
        this.style = TextUtils.join(";", entries);
    }

    @Override
    public final void onClick(final View v) {
        final String[] entries = this.style.split(";");

        // Colours are already in style from updateColor, so only bold is read here; a checked box,
        // for example, turns the fifth field into 1.
        entries[4] = this.bold.isChecked() ? "1" : "0";
        this.preference.onStyleSelected(TextUtils.join(";", entries));
        dismiss();
    }
}
