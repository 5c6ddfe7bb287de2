package com.meltara.notificationsticker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference
{
    public static int defaultColor;

    public ColorPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void onColorSelected(int color) {}
}
