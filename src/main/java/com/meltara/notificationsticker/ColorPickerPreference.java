package com.meltara.notificationsticker;

import app.ticker.ColorPickerDialog;
import app.ticker.HexEditorActionListener;
import app.ticker.HexTextWatcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A preference holding an int colour, shown in a swatch at the end of its row. A click opens the
 * colour picker dialog with the stored colour.
 */
public class ColorPickerPreference extends Preference
{
    // Used when the preference has no android:defaultValue
    public static int defaultColor = Color.BLACK;

    private int value = defaultColor;

    public ColorPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.preference_color_swatch);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getColor(index, defaultColor);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        ((ColorPickerPanelView) view.findViewById(R.id.color_swatch)).setColor(value);
    }

    @Override
    protected void onClick()
    {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_color_picker, null);

        dialog.preference = this;
        dialog.container = layout;
        dialog.alphaSliderEnabled = true;
        dialog.colorPicker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
        dialog.oldColorPanel = (ColorPickerPanelView) layout.findViewById(R.id.old_color_panel);
        dialog.newColorPanel = (ColorPickerPanelView) layout.findViewById(R.id.new_color_panel);
        dialog.hexEdit = layout.findViewById(R.id.hex_val);
        dialog.rgbText = layout.findViewById(R.id.rgb_val);
        dialog.textColor = dialog.hexEdit.getTextColors();

        dialog.colorPicker.setAlphaSliderVisible(dialog.alphaSliderEnabled);
        dialog.colorPicker.setOnColorChangedListener(dialog);
        // A tap on the new panel chooses its colour, one on the old panel keeps the stored one
        dialog.oldColorPanel.setOnClickListener(dialog);
        dialog.newColorPanel.setOnClickListener(dialog);
        dialog.hexEdit.setOnEditorActionListener(new HexEditorActionListener(dialog));
        dialog.rgbText.addTextChangedListener(new HexTextWatcher(dialog));
        dialog.updateFilters();

        // The listener fills the new panel and both text fields
        dialog.oldColorPanel.setColor(value);
        dialog.colorPicker.applyColor(value, true);

        dialog.setTitle(getTitle());
        dialog.setContentView(layout);
        dialog.show();
    }

    /** Stores the chosen colour and shows it in the swatch. */
    public void onColorSelected(int color)
    {
        if (!callChangeListener(color))
            return;

        value = color;
        persistInt(color);
        notifyChanged();
    }
}
