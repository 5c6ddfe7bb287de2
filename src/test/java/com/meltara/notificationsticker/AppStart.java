/*
 * Runs the app start as one Robolectric test: it grants overlay and notification-listener access,
 * sets up MainActivity, and connects NLService. It then starts each TickerService intent that was
 * queued, runs the main looper, and prints the visible text of the main window.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start: the app as the phone runs it, with notification access and the overlay granted.
 * MainActivity is launched, NLService connected and TickerService started; prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these two grants the start would stop short of the ticker service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(NotificationManager.class))
                .setNotificationListenerAccessGranted(new ComponentName(app, NLService.class), true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        // Connecting the listener is what queues the service start intents that the loop below
        // drains.
        listener.onListenerConnected();
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            // The running check means that a second start intent creates no second service
            // instance.
            if (TickerService.class.getName().equals(start.getComponent().getClassName()) && !TickerService.running) {
                Robolectric.buildService(TickerService.class, start).create().startCommand(0, 1);
            }
        }
        // Runs the work posted to the main thread during the start, before the asserts read the
        // state.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TickerService.running);
        print(main.getWindow().getDecorView());
        System.out.println("TickerService running: " + TickerService.running
                + ", overlay bar attached: " + TickerService.overlayAttached);
    }

    /**
     * Walks the view tree depth first; an invisible view is skipped together with all its
     * children, texts that are empty are not printed, and buttons are printed in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
