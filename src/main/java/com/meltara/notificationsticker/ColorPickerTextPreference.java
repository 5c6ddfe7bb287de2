package com.meltara.notificationsticker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerTextPreference extends Preference
{
    public static int defaultColor;

    public ColorPickerTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
