package com.meltara.notificationsticker;

import android.content.Context;
import android.view.View;

public class ColorPickerView extends View
{
    public ColorPickerView(Context context)
    {
        super(context);
    }

    public boolean getAlphaSliderVisible()
    {
        return false;
    }

    public int getColor()
    {
        return 0;
    }

    public void setColor(int color) {}

    public void applyColor(int color, boolean notify) {}
}
