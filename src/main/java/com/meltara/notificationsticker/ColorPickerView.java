package com.meltara.notificationsticker;

import app.ticker.OnColorChangedListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: saturation (left to right) and value (top to bottom) in the square,
 * hue in the bar beside it and, when the alpha slider shows, alpha in the bar below. Every change
 * made by touch is reported to the listener.
 */
public class ColorPickerView extends View
{
    // Gap around the parts, width of the hue bar and height of the alpha bar, in dp
    private static final float PADDING = 8f, HUE_WIDTH = 30f, ALPHA_HEIGHT = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF satValRect = new RectF(), hueRect = new RectF(), alphaRect = new RectF();

    // The part a touch began in; the moves of that touch change this part only
    private RectF touchRect;

    private OnColorChangedListener listener;
    private boolean alphaSliderVisible;

    private int alpha = 0xff;
    private float hue, sat, val;

    public ColorPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener)
    {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible)
    {
        alphaSliderVisible = visible;
        invalidate();
    }

    public boolean getAlphaSliderVisible()
    {
        return alphaSliderVisible;
    }

    public int getColor()
    {
        return Color.HSVToColor(alpha, new float[] { hue, sat, val });
    }

    /** Sets the colour without telling the listener. */
    public void setColor(int color)
    {
        applyColor(color, false);
    }

    public void applyColor(int color, boolean notify)
    {
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        invalidate();

        if (notify && listener != null)
            listener.onColorChanged(getColor());
    }

    private void updateRects()
    {
        float density = getResources().getDisplayMetrics().density;
        float pad = PADDING * density;
        float bottom = getHeight() - pad - (alphaSliderVisible ? (ALPHA_HEIGHT * density + pad) : 0);

        satValRect.set(pad, pad, getWidth() - 2 * pad - HUE_WIDTH * density, bottom);
        hueRect.set(getWidth() - pad - HUE_WIDTH * density, pad, getWidth() - pad, bottom);
        alphaRect.set(pad, getHeight() - pad - ALPHA_HEIGHT * density, getWidth() - pad, getHeight() - pad);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        updateRects();

        // White to the pure hue across, multiplied by white to black downwards
        int hueColor = Color.HSVToColor(new float[] { hue, 1f, 1f });
        paint.setShader(new ComposeShader(
            new LinearGradient(satValRect.left, 0, satValRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP),
            new LinearGradient(0, satValRect.top, 0, satValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
            PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(satValRect, paint);

        // Hue 360 at the top down to 0 at the bottom
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        if (alphaSliderVisible)
        {
            int color = getColor();
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, color & 0xffffff, color | 0xff000000, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
        }

        // Markers of the current values
        float density = getResources().getDisplayMetrics().density;
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(satValRect.left + sat * satValRect.width(), satValRect.top + (1f - val) * satValRect.height(), 6 * density, paint);
        float hueY = hueRect.top + (360f - hue) / 360f * hueRect.height();
        canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, paint);
        if (alphaSliderVisible)
        {
            float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        updateRects();

        float x = event.getX(), y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (satValRect.contains(x, y))
                touchRect = satValRect;
            else if (hueRect.contains(x, y))
                touchRect = hueRect;
            else if (alphaSliderVisible && alphaRect.contains(x, y))
                touchRect = alphaRect;
            else
                touchRect = null;
        }

        if (touchRect == null)
            return false;

        // Fractions of the part, held inside it when the finger leaves it
        float fx = Math.max(0f, Math.min(1f, (x - touchRect.left) / touchRect.width()));
        float fy = Math.max(0f, Math.min(1f, (y - touchRect.top) / touchRect.height()));

        if (touchRect == satValRect)
        {
            sat = fx;
            val = 1f - fy;
        }
        else if (touchRect == hueRect)
            hue = 360f - fy * 360f;
        else
            alpha = Math.round(fx * 255);

        invalidate();

        if (listener != null)
            listener.onColorChanged(getColor());

        return true;
    }
}
