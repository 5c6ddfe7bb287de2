package com.meltara.notificationsticker;

import app.ticker.TextColorPickerDialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference holding a text style string as TickerUtils reads it: fill in dark mode, fill in
 * light mode, outline in dark mode, outline in light mode and bold (0 or 1), separated by ';'.
 * A click opens the text colour picker dialog.
 */
public class ColorPickerTextPreference extends Preference
{
    public static int defaultColor = Color.BLACK;

    private String value;

    public ColorPickerTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        value = restorePersistedValue ? getPersistedString(value) : (String) defaultValue;
    }

    @Override
    protected void onClick()
    {
        new TextColorPickerDialog(this, value).show();
    }

    /** Stores the whole style string. */
    public void onStyleSelected(String style)
    {
        if (!callChangeListener(style))
            return;

        value = style;
        persistString(style);
        notifyChanged();
    }
}
