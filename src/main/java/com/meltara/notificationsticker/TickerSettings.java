package com.meltara.notificationsticker;

import android.app.Activity;

public class TickerSettings extends Activity
{
    public TickerSettings context;
    public int preferences;
    public boolean vertical;
}
