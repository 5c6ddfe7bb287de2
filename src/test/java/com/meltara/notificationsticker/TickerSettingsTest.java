/*
 * Robolectric tests of the appearance screen, which edits the ticker bar's geometry and motion
 * while a running TickerService shows a sample entry as a preview. Each test starts the service
 * with the overlay permission granted, then destroys it and clears the static previewing flag
 * afterwards. Sliders are MySeekBar views whose seekBar progress is offset from the stored value.
 * The tests move them and read TickerUtils and the overlay's layout params to see each change
 * reach the live bar. They then check that OK saves under the current orientation's keys, and that
 * finishing without OK restores the loaded values.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import app.ticker.TickerEntry;
import app.ticker.TickerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TickerSettingsTest
{
    private Context app;
    private ServiceController<TickerService> service;

    @Before
    public void startTicker()
    {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The service exists before any screen opens, so the screen has a live bar to preview on.
        service = Robolectric.buildService(TickerService.class).create();
    }

    @After
    public void stopTicker()
    {
        service.destroy();
        // previewing is static, so it is cleared by hand for the next test.
        TickerService.previewing = false;
    }

    private SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private TickerSettings open()
    {
        return Robolectric.buildActivity(TickerSettings.class).setup().get();
    }

    private static MySeekBar slider(TickerSettings screen, int id)
    {
        return (MySeekBar) screen.findViewById(id);
    }

    private static boolean sampleShown()
    {
        // An entry tagged PREFERENCES counts only while it is active, so an entry that is stopped
        // but still listed reads as gone.
        for (TickerEntry entry : (Iterable<TickerEntry>) TickerService.overlayView.entries)
            if ("PREFERENCES".equals(entry.tag) && entry.active)
                return true;
        return false;
    }

    @Test
    public void opensAtTheLoadedValuesWithTheSampleEntry()
    {
        prefs().edit().putInt("rotation", -30).putInt("width", 70).putInt("leftoffset", 100).putInt("height", 50)
                .putInt("distance", 40).putInt("characterspacing", 7).putInt("textheight", 80).putInt("outlinesize", 30)
                .putInt("speed", 10).putInt("roundborder", 20).putInt("border", 5).putInt("iconsize", 4)
                .putBoolean("transparentedges", true).commit();

        // As the main screen opens it: its appearance button starts the screen, and it pauses.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.appearance).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing the main screen first stops its own sample entry, as MainActivityTest checks, so
        // only this screen's entry can satisfy sampleShown below.
        main.pause();
        TickerSettings screen = Robolectric.buildActivity(TickerSettings.class, intent).setup().get();

        // A rotation of -30 shows as progress 60, so this slider's listener turns progress p into
        // p - 90.
        assertEquals(60, slider(screen, R.id.rotation).seekBar.getProgress());
        // Each slider starts at its setting less its listener's offset, so opening changes none.
        assertArrayEquals(new int[] { -30, 70, 100, 50, 40, 7, 80, 30, 10, 20, 5, 4 },
                new int[] { TickerUtils.rotation, TickerUtils.width, TickerUtils.leftOffset, TickerUtils.height,
                        TickerUtils.distance, TickerUtils.characterSpacing, TickerUtils.textHeight, TickerUtils.outlineSize,
                        TickerUtils.speed, TickerUtils.roundBorder, TickerUtils.border, TickerUtils.iconSize });
        assertTrue(((CompoundButton) screen.findViewById(R.id.transparentedges)).isChecked());
        assertTrue(TickerService.previewing);
        assertTrue(sampleShown());
    }

    @Test
    public void slidersSteppersAndTogglesChangeTheRunningBar()
    {
        TickerSettings screen = open();
        // Idling lets the screen's posted layout work run before the bar's x is read as the
        // baseline.
        shadowOf(Looper.getMainLooper()).idle();
        int x = TickerService.overlayParams.x;

        // The leftoffset slider has no offset: progress 0 gives leftOffset 0, and the change moves
        // the bar's x at once.
        slider(screen, R.id.leftoffset).seekBar.setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TickerUtils.leftOffset);
        assertNotEquals(x, TickerService.overlayParams.x);

        slider(screen, R.id.height).seekBar.setProgress(50);
        // The height slider adds 20 to its progress, so progress 50 gives a height of 70.
        assertEquals(70, TickerUtils.height);

        int speed = TickerUtils.speed;
        // Each of the two stepper children found by these ids moves the speed by one: the first
        // click raises it, and the second brings it back.
        slider(screen, R.id.speed).findViewById(10002).performClick();
        assertEquals(speed + 1, TickerUtils.speed);
        slider(screen, R.id.speed).findViewById(10001).performClick();
        assertEquals(speed, TickerUtils.speed);

        boolean moving = TickerUtils.movingBackground;
        // A toggle flips its TickerUtils field at once, before OK is pressed.
        screen.findViewById(R.id.movingbackground).performClick();
        assertEquals(!moving, TickerUtils.movingBackground);
    }

    @Test
    public void okSavesUnderTheOrientationKeysAndEndsThePreview()
    {
        // The +land qualifier is set before the screen is built, so it opens in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        TickerSettings screen = open();

        // The width slider adds 10 to its progress: progress 30 gives 40, which is saved under
        // width-landscape while width still reads 80.
        slider(screen, R.id.width).seekBar.setProgress(30);
        screen.findViewById(R.id.okbutton).performClick();

        assertEquals(40, prefs().getInt("width-landscape", 0));
        assertEquals(80, prefs().getInt("width", 80));
        TickerUtils.width = 0;
        // loadSettings with 2 reads the landscape keys, and width is cleared first so that 40 can
        // only come from storage.
        TickerUtils.loadSettings(screen, 2);
        assertEquals(40, TickerUtils.width);

        assertTrue(screen.isFinishing());
        assertFalse(TickerService.previewing);
        assertFalse(sampleShown());
    }

    @Test
    public void backDropsTheUnsavedValues()
    {
        // The main screen is built so its arrow button can be tapped after this screen has
        // finished.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TickerSettings screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        // the bar is centred, so its x follows its width
        int x = TickerService.overlayParams.x;

        // Progress 78 gives a width of 88, so the centred bar's x shifts.
        slider(screen, R.id.width).seekBar.setProgress(78);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(x, TickerService.overlayParams.x);

        // Back, as the phone ends a screen that is not its task's root (Robolectric's own back
        // press skips the screen's finish)
        screen.finish();
        // The idle runs the finish callbacks, which restore a width of 80 and the bar's earlier x.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, TickerUtils.width);
        assertEquals(x, TickerService.overlayParams.x);

        // an arrow tap saves the loaded values, not the moved one
        main.get().findViewById(R.id.down).performClick();
        assertEquals(80, prefs().getInt("width", 0));
    }

    @Test
    public void resetRecentresAndStraightens()
    {
        TickerSettings screen = open();
        slider(screen, R.id.leftoffset).seekBar.setProgress(10);
        // Progress 0 on rotation means -90, so the reset to 0 is a real change.
        slider(screen, R.id.rotation).seekBar.setProgress(0);

        // Reset moves the leftoffset slider to match the new value of 128, so the slider and the
        // bar agree.
        screen.findViewById(R.id.resetbutton).performClick();

        assertEquals(128, TickerUtils.leftOffset);
        assertEquals(0, TickerUtils.rotation);
        assertEquals(128, slider(screen, R.id.leftoffset).seekBar.getProgress());
    }
}
