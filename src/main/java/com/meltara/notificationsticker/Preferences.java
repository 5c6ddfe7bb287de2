package com.meltara.notificationsticker;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

public class Preferences extends PreferenceActivity
{
    public Preferences context;
    public String[] tickerKeys;
    public String[] layoutKeys;

    public static boolean containsKey(String[] keys, String key)
    {
        return false;
    }

    public void updateSummary(Preference preference) {}

    public void initPreference(Preference preference, PreferenceGroup group, String parent) {}
}
