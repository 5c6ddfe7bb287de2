package com.meltara.notificationsticker;

import app.ticker.ActionClickListener;
import app.ticker.IntCallback;
import app.ticker.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A SeekBar between a minus (id 10001) and a plus (id 10002) button. Every progress change, by
 * touch, by the buttons or by setProgress, is passed to callback, which must be set first.
 */
public class MySeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener
{
    public SeekBar seekBar;
    public IntCallback callback;

    public MySeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ActionClickListener stepper = new ActionClickListener(2, this);

        Button minus = new Button(context);
        minus.setId(10001);
        minus.setText("-");
        minus.setOnClickListener(stepper);
        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        // The maxValue attribute is the largest progress; without it the SeekBar keeps 100.
        TypedArray values = context.obtainStyledAttributes(attrs, StyleableIds.styleables);
        seekBar.setMax(values.getInt(0, 100));
        values.recycle();
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        Button plus = new Button(context);
        plus.setId(10002);
        plus.setText("+");
        plus.setOnClickListener(stepper);
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setProgress(int progress)
    {
        seekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        callback.accept(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
