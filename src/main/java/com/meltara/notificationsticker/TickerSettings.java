package com.meltara.notificationsticker;

import app.ticker.ActionClickListener;
import app.ticker.ComponentFactory;
import app.ticker.SettingSeekListener;
import app.ticker.SettingToggleListener;
import app.ticker.TickerUtils;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.CompoundButton;

/**
 * The appearance screen. Its sliders and toggles change the running bar at once while the bar
 * shows the sample entry; OK saves the values under the keys of the screen's orientation.
 */
public class TickerSettings extends Activity
{
    public TickerSettings context;
    // The orientation the values are loaded and saved for.
    public int orientation;
    public boolean vertical;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        orientation = getResources().getConfiguration().orientation;
        vertical = (orientation != Configuration.ORIENTATION_LANDSCAPE);

        TickerUtils.loadSettings(this, orientation);

        setContentView(R.layout.window_tickersettings);

        // Slider progress is the setting less the offset its listener adds back. The first five
        // go to SettingSeekListener modes 0..4, the rest to ComponentFactory kinds 2..8.
        int[] sliderIds = { R.id.rotation, R.id.width, R.id.leftoffset, R.id.height, R.id.distance,
                R.id.characterspacing, R.id.textheight, R.id.outlinesize, R.id.speed, R.id.roundborder,
                R.id.border, R.id.iconsize };
        int[] progress = { TickerUtils.rotation + 90, TickerUtils.width - 10, TickerUtils.leftOffset,
                TickerUtils.height - 20, TickerUtils.distance, TickerUtils.characterSpacing,
                TickerUtils.textHeight - 40, TickerUtils.outlineSize, TickerUtils.speed - 3,
                TickerUtils.roundBorder, TickerUtils.border, TickerUtils.iconSize };

        for (int ii = 0; ii < sliderIds.length; ii++)
        {
            MySeekBar slider = (MySeekBar) findViewById(sliderIds[ii]);

            slider.callback = (ii < 5) ? new SettingSeekListener(this, ii) : new ComponentFactory(ii - 3);
            slider.setProgress(progress[ii]);
        }

        int[] toggleIds = { R.id.movingbackground, R.id.expandeffect, R.id.transparentedges };
        boolean[] checked = { TickerUtils.movingBackground, TickerUtils.expandEffect, TickerUtils.transparentEdges };

        for (int ii = 0; ii < toggleIds.length; ii++)
        {
            CompoundButton toggle = (CompoundButton) findViewById(toggleIds[ii]);

            toggle.setChecked(checked[ii]);
            toggle.setOnCheckedChangeListener(new SettingToggleListener(ii));
        }

        TickerUtils.setClickListeners(getWindow().getDecorView(), new int[] { R.id.okbutton, R.id.resetbutton },
                                      new ActionClickListener(5, this), null);

        TickerService.previewing = true;
        MainActivity.updatePreview(this);
    }

    /**
     * Closing the screen, by OK or by Back, ends the preview, takes the sample entry off the bar
     * and lays the bar out again with the saved values, so that values left without OK are
     * dropped.
     */
    @Override
    public void finish()
    {
        super.finish();

        TickerService.previewing = false;

        if (TickerService.overlayView != null)
            TickerService.overlayView.expireEntries(true, false);

        TickerUtils.loadSettings(this, orientation);
        TickerUtils.sendUpdateOverlayBroadcast(this);
        TickerService.refreshOverlay();
    }
}
