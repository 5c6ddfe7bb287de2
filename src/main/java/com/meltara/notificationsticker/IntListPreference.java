package com.meltara.notificationsticker;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list whose chosen value is stored as an int, for the settings TickerUtils.loadSettings reads
 * with getInt (zoomlevel, speedlevel, repeat, playerrepeat).
 */
public class IntListPreference extends ListPreference
{
    public IntListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Called only when a value is stored, so the fallback is never returned.
    @Override
    protected String getPersistedString(String defaultReturnValue)
    {
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value)
    {
        return persistInt(Integer.parseInt(value));
    }
}
