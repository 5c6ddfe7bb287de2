/*
 * Robolectric tests of the main screen: which permission and purchase rows it shows, where each
 * button leads, how its arrow buttons move the ticker overlay, and how the purchase check ends
 * when no full version is found. Each test builds the activity, and where needed a TickerService
 * or NLService, through Robolectric controllers. After each click the test drains the main looper
 * so posted work lands before the asserts. The app keeps its state in static fields of
 * TickerService and TickerUtils, so freshState resets them before every test.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;

import app.ticker.TickerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Before
    public void freshState()
    {
        // The app's state is static and outlives each test's application.
        TickerService.running = false;
        TickerService.overlayView = null;
        TickerService.overlayParams = null;
        // statusShowsWhatIsMissingUntilGranted sets restartFlag to mark a full version, which
        // would hide the buy row in any later test if it were left set.
        TickerUtils.restartFlag = false;
        TickerUtils.connectionStarted = false;
        TickerUtils.busy = false;
        TickerUtils.pendingTimestamp = 0;
    }

    /**
     * The click posts work to the main looper, and idling runs that work, so the asserts see its
     * effects, such as a started activity or a moved overlay.
     */
    private static void click(MainActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only VISIBLE counts as shown: INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(MainActivity activity, int id)
    {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void statusShowsWhatIsMissingUntilGranted()
    {
        // setup() drives the activity through create, start and resume, so the first status check
        // has already run with nothing granted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertTrue(shown(activity, R.id.setnotificationsaccess));
        assertTrue(shown(activity, R.id.setoverlay));
        assertTrue(shown(activity, R.id.disablebatterysaving));
        assertTrue(shown(activity, R.id.buyfull));
        // the launch starts the ticker service
        assertEquals(TickerService.class.getName(),
                     shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // granted in the settings screen the overlay button opened: checked again on return
        ShadowSettings.setCanDrawOverlays(true);
        // Battery optimisation is granted before the click too, so the single resume below
        // rechecks both the overlay row and the battery row.
        shadowOf((PowerManager) activity.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        click(activity, R.id.setoverlay);
        // The pause and resume mimic returning from the settings screen, which is when the rows
        // are expected to update.
        controller.pause().resume();

        assertTrue(shown(activity, R.id.setnotificationsaccess));
        assertFalse(shown(activity, R.id.setoverlay));
        assertFalse(shown(activity, R.id.disablebatterysaving));

        // access granted in the system screen: the listener connecting updates the open screen
        shadowOf(activity.getSystemService(NotificationManager.class))
                .setNotificationListenerAccessGranted(new ComponentName(activity, NLService.class), true);
        // a full version set by the test reaches the screen the same way
        TickerUtils.restartFlag = true;
        // A separately built NLService is enough here, since only its connection callback is
        // needed, and the idle after it lets the queued screen update run.
        Robolectric.buildService(NLService.class).create().get().onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown(activity, R.id.setnotificationsaccess));
        assertFalse(shown(activity, R.id.buyfull));
    }

    @Test
    public void buttonsOpenTheirScreens()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(activity, R.id.appearance);
        assertEquals(TickerSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.appsettings);
        assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.setnotificationsaccess);
        // Each system screen is checked by its intent action, and the overlay screen also carries
        // this app's package URI so that it opens this app's own entry.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.setoverlay);
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        assertEquals("package:" + activity.getPackageName(), overlay.getDataString());
        click(activity, R.id.disablebatterysaving);
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The understand button starts nothing and finishes the activity instead.
        click(activity, R.id.understand);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void arrowsMoveTheOverlayAndResetRecentres()
    {
        // The overlay permission is granted before the service is created, so overlayParams
        // already exists when the test reads it just below.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<TickerService> service = Robolectric.buildService(TickerService.class).create();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int x = TickerService.overlayParams.x;
        int y = TickerService.overlayParams.y;

        click(activity, R.id.down);
        assertTrue(TickerService.overlayParams.y > y);
        // After a single step down, the test expects the stored distance setting to be 16.
        assertEquals(16, PreferenceManager.getDefaultSharedPreferences(activity).getInt("distance", 0));
        // the sample entry keeps the bar showing
        assertTrue(TickerService.overlayView.hasVisibleEntries());

        click(activity, R.id.up);
        // One step up after one step down brings y back to its start, so the two arrows move by
        // the same step.
        assertEquals(y, TickerService.overlayParams.y);
        click(activity, R.id.right);
        assertTrue(TickerService.overlayParams.x > x);
        click(activity, R.id.resetbutton);
        // Reset returns x to the value the screen opened with, even though the right arrow moved
        // it.
        assertEquals(x, TickerService.overlayParams.x);
        click(activity, R.id.left);
        assertTrue(TickerService.overlayParams.x < x);

        // leaving the screen stops the sample entry
        controller.pause();
        assertFalse(TickerService.overlayView.hasVisibleEntries());
        // The service built in this test is destroyed here, and freshState clears the statics it
        // set.
        service.destroy();
    }

    @Test
    public void buyEndsUnpaidWithAMessage()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the service start has already used the connection once
        TickerUtils.connectionStarted = true;

        // With the connection marked as started, the click runs the purchase check straight away;
        // it finds no full version and leaves the buy row showing.
        click(activity, R.id.buyfull);

        assertEquals(activity.getString(R.string.fullversionnotavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(TickerUtils.busy);
        assertFalse(TickerUtils.restartFlag);
        assertTrue(shown(activity, R.id.buyfull));
    }

    @Test
    public void serviceStartChecksThePurchaseAndEndsUnpaid()
    {
        // busy starts true so the test can check that the unpaid answer clears it.
        TickerUtils.busy = true;

        // Creating the service alone opens the purchase connection, with no activity involved.
        Robolectric.buildService(TickerService.class).create();

        assertTrue(TickerUtils.connectionStarted);
        assertFalse(TickerUtils.busy);
        assertFalse(TickerUtils.restartFlag);
        // the unpaid answer saves the settings
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("firstrun", true));
    }
}
