package com.meltara.notificationsticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class MySeekBar extends LinearLayout
{
    public SeekBar seekBar;

    public MySeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setProgress(int progress) {}
}
