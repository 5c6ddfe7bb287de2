package com.meltara.notificationsticker;

import android.content.Context;
import android.view.View;

public class ColorPickerPanelView extends View
{
    public ColorPickerPanelView(Context context)
    {
        super(context);
    }

    public int getColor()
    {
        return 0;
    }

    public void setColor(int color) {}
}
