/*
 * Runs as a foreground service that keeps a TickerView floating over other apps, placed from
 * TickerUtils settings and the real screen size. onCreate posts the service notification, loads
 * settings, and listens for the language preference and four broadcast actions. It then asks the
 * notification listener for the current notifications and calls updateOverlayLayout. The overlay
 * view, its layout params, the screen size and the notifications list are static, so other
 * components share them with this instance. updateOverlayLayout detaches the view, re-reads the
 * screen and settings, then reattaches it. onConfigurationChanged removes it in landscape under
 * the portrait-only setting, and onDestroy removes it at shutdown.
 */
package com.meltara.notificationsticker;

import app.ticker.ChannelHelper;
import app.ticker.LocalBinder;
import app.ticker.NotificationEntry;
import app.ticker.NotificationReceiver;
import app.ticker.TickerEntry;
import app.ticker.TickerUtils;
import app.ticker.TickerView;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;

public class TickerService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Set true in onCreate and false in onDestroy, so other components can tell whether the
     * service is alive.
     */
    public static boolean running;
    /**
     * While true, the overlay ignores the portrait-only setting and never takes touches.
     */
    public static boolean previewing;

    // notification list
    public static ArrayList<StatusBarNotification> notifications;

    // overlay view
    public static TickerView overlayView;

    public static Point screenSize;

    /**
     * True only after windowManager.addView succeeded; cleared as soon as removal starts.
     */
    public static boolean overlayAttached;

    public static WindowManager.LayoutParams overlayParams;

    public ArrayList<NotificationEntry> items;

    public int textSize;

    public WindowManager windowManager;

    /**
     * Returns text unchanged when it is non-empty and prefix is null, empty or not at its start,
     * otherwise an empty string: Mail with prefix News gives Mail, Newsletter with prefix News
     * gives an empty string, and null text gives an empty string.
     */
    public static String textWithoutPrefix(String text, String prefix)
    {
        if ((text != null) && (text.length() > 0))
            if (((prefix == null) || (prefix.length() == 0) || (!(text.startsWith(prefix))))
                    && ((prefix == null) || (!(prefix.equals(text)))))
                return text;

        return "";
    }

    /**
     * Places the bar from the settings. width is a percentage: 50 on a 1080 px screen gives 540
     * px. leftOffset is centred on 128: with 128 and 540 px, x = 540 + 0 - 270 = 270, which centres
     * the bar. distance runs 0..255, from the top down to screen height - barHeight + 1.
     */
    public static void positionOverlay(Context context, WindowManager.LayoutParams params)
    {
        // Both guards make this a no-op before params exist or before readScreenSize has run.
        if (params == null)
            return;

        if (screenSize == null)
            return;

        int barHeight = TickerView.computeBarHeight(context);
        int actualWidth = Math.round(TickerUtils.width / 100f * screenSize.x);

        Point dragBounds = TickerView.computeOffset(actualWidth, barHeight);

        float zeroX = (TickerUtils.leftOffset - 128) / 256f;

        // addOverlayView zeroes the drag offsets before calling here, so a fresh attach is placed
        // by the settings and dragBounds alone.
        params.x = Math.round((screenSize.x / 2f) + zeroX * screenSize.x - (actualWidth / 2f)
                + TickerView.dragOffsetX - dragBounds.x);

        params.y = Math.round(((float)TickerUtils.distance / 255f) * (screenSize.y - barHeight + 1)
                - (dragBounds.y + TickerView.dragOffsetY));

        // slideDirection stays -1 unless the bar touches a screen edge. Under rotation 0, a y of 0
        // or less gives 1 and overflowing the bottom gives 2. Under -90, the left edge gives 1 and
        // the right edge 2. Under 90 those are swapped, and any other rotation keeps -1.
        TickerView.slideDirection = -1;

        switch (TickerUtils.rotation)
        {
            case -90:
                if (params.x <= 0)
                    TickerView.slideDirection = 1;
                else
                    if ((params.x + barHeight) >= screenSize.x)
                        TickerView.slideDirection = 2;
                break;
            case 0:
                if (params.y <= 0)
                    TickerView.slideDirection = 1;
                else
                    if ((params.y + barHeight) > screenSize.y)
                        TickerView.slideDirection = 2;
                break;
            case 90:
                if (params.x <= 0)
                    TickerView.slideDirection = 2;
                else
                    if ((params.x + barHeight) >= screenSize.x)
                        TickerView.slideDirection = 1;
                break;
        }

        // The bar takes touches only when actions are enabled and this is not a preview; otherwise
        // FLAG_NOT_TOUCHABLE passes touches to the apps beneath. From Android 12, a pass-through
        // overlay may be at most 0.8 opaque for those touches to reach other apps, hence the two
        // alpha values.
        if ((TickerUtils.enableActions) && (!previewing))
        {
            params.flags &= (~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                params.alpha = 1f;
        }
        else
        {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                params.alpha = 0.8f;
        }
    }

    /**
     * Requests a new layout and recomputes metrics for every current entry; does nothing while no
     * overlay exists.
     */
    public static void refreshOverlay()
    {
        if (overlayView != null)
        {
            overlayView.requestLayout();

            ArrayList<TickerEntry> entries = (ArrayList<TickerEntry>) overlayView.entries;

            for (TickerEntry entry : entries)
                overlayView.updateMetrics(entry);
        }
    }

    public final void updateOverlayLayout()
    {
        // The view is detached so that new settings and size apply on reattach; the object is
        // kept, so its entries survive the rebuild.
        removeOverlayView();

        readScreenSize();

        // Orientation comes from the real screen size rather than the configuration: wider than
        // tall counts as landscape.
        boolean landscape = (screenSize != null) && (screenSize.x > screenSize.y);

        TickerUtils.darkMode = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_YES) != 0;

        TickerUtils.loadSettings(this, (landscape) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);

        if (false)
            TickerUtils.startConnection(this);

        // Shown unless portrait-only is set and the screen is landscape; previewing overrides that
        // restriction.
        if ((!(TickerUtils.onlyInPortrait)) || (!(landscape))
                || (previewing))
        {
            if ((overlayView == null) || (overlayView.getParent() == null))
                addOverlayView();

            if (overlayView != null)
                overlayView.invalidate();

            if (overlayView != null)
            {
                if (!(overlayView.hasVisibleEntries()))
                    if (overlayView.fadeState != 2)
                        overlayView.fadeState = 1;

                overlayView.parentWidth = screenSize.x;
                overlayView.parentHeight = screenSize.y;

                overlayView.requestLayout();
                overlayView.invalidate();
            }
        }
    }

    public final void addOverlayView()
    {
        int windowType;

        // From Android 8, windows above other apps must use TYPE_APPLICATION_OVERLAY;
        // TYPE_SYSTEM_ALERT serves older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // Created once and held statically, so flag and alpha changes made by positionOverlay
        // carry over between attaches.
        if (overlayParams == null)
            overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);

        if (overlayView == null)
            overlayView = new TickerView(this);

        overlayView.parentWidth = screenSize.x;
        overlayView.parentHeight = screenSize.y;

        if (overlayView.scrollPosition == 0f)
            overlayView.fadeProgress = 255000;

        TickerView.dragOffsetX = 0;
        TickerView.dragOffsetY = 0;

        // Uses the service field as context, which onCreate sets, so this cannot run earlier.
        positionOverlay(service, overlayParams);

        if (windowManager != null)
            if (Settings.canDrawOverlays(service))
            {
                overlayParams.gravity = Gravity.TOP | Gravity.LEFT;

                try
                {
                    windowManager.addView(overlayView, overlayParams);

                    overlayAttached = true;
                }
                catch (Exception e) {}
            }
    }

    /**
     * getRealSize includes system bars, giving the full pixel size; a new Point is assigned each
     * time, so holders of the previous Point keep old values.
     */
    public final void readScreenSize()
    {
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(screenSize = new Point());
    }

    public final void removeOverlayView()
    {
        if (overlayView != null)
        {
            // The flag is cleared before removal; removeView throws for a view that is not
            // attached, and that is ignored, so repeated calls have no further effect.
            overlayAttached = false;

            try
            {
                windowManager.removeView(overlayView);
            }
            catch (Exception e) {}
        }
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public final int onStartCommand (Intent intent, int flags, int startId)
    {
        // Asks the system to recreate the service after it is killed, without a guarantee that
        // onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Without the portrait-only setting every change just rebuilds the layout and sends no
        // update broadcast.
        if (!(TickerUtils.onlyInPortrait))
        {
            updateOverlayLayout();
            return;
        }

        readScreenSize();

        // In landscape the overlay is only removed; in portrait it is rebuilt and the update
        // broadcast follows; any other orientation value skips the layout and only broadcasts.
        switch (newConfig.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
                removeOverlayView();
                return;
            case Configuration.ORIENTATION_PORTRAIT:
                updateOverlayLayout();
                break;
        }

        sendBroadcast(new Intent("notificationsticker.updatenotifications"));
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        running = true;

        Notification.Builder builder;

        // Must be set before the notification builder and PendingIntent use it as their context.
        service = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            TickerUtils.ensureNotificationChannel(this, notificationManager,
                                                  "channel_app", R.string.app_name);
            TickerUtils.ensureNotificationChannel(this, notificationManager,
                                                  "channel_service", R.string.pmaservice);

            builder = ChannelHelper.createServiceBuilder(service);

            // Tapping the service notification opens this app's page in system settings.
            Intent removeAppConfirm = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            removeAppConfirm.setData(Uri.parse("package:" + getPackageName()));

            final int REQUEST_PERMISSION_CD = 0;

            // Android 12 and later require a mutability flag on every PendingIntent; immutable
            // suffices since this intent is never filled in later.
            PendingIntent removeAppIntent = PendingIntent.getActivity(service, REQUEST_PERMISSION_CD,
                                                                      removeAppConfirm,
                                                                      PendingIntent.FLAG_IMMUTABLE);

            builder.setCategory(Notification.CATEGORY_SERVICE)
                    .setContentTitle(TickerUtils.getStringRes(service, R.string.pmaservice))
                    .setContentIntent(removeAppIntent)
                    .setStyle(new Notification.BigTextStyle().bigText(
                            TickerUtils.getStringRes(service, R.string.deletebackgroundservice)))
                    .setSmallIcon(R.drawable.ic_launcher);

            Notification notification = builder.build();

            if (notification != null)
            {
                try
                {
                    // A failed foreground start is ignored and the service carries on as a plain
                    // background service.
                    startForeground(10, notification);
                }
                catch (Exception e) {}
            }
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        readScreenSize();

        TickerUtils.loadSettings(this, -1);
        TickerUtils.applyLocale(this);

        TickerUtils.startConnection(this);

        textSize = TickerUtils.dpToPx(this, 80);

        prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // the service.
        prefs.registerOnSharedPreferenceChangeListener(this);

        TickerUtils.registerReceiver(this, actionReceiver,
                                     TickerUtils.createIntentFilter(actions));

        // Created before the broadcast so the receiver finds the list. The listener replaces it
        // with the phone's notifications, so those posted before the start are shown.
        notifications = new ArrayList<>();

        sendBroadcast(new Intent("com.meltara.notificationsticker.NOTIFICATION_LISTENER").putExtra("command", "readnotifications"));

        // Runs last so settings, screen size and the window manager are ready before the overlay
        // is attached.
        updateOverlayLayout();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Undoes onCreate's registrations, detaches the overlay and drops it, so a later onCreate
        // builds a new TickerView.
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        unregisterReceiver(actionReceiver);

        removeOverlayView();

        overlayView = null;

        running = false;
    }

    public SharedPreferences prefs;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Only a language change is handled here: settings and locale are reloaded and the overlay
        // redrawn; other keys are ignored.
        if (key.equals("language"))
        {
            TickerUtils.loadSettings(this, -1);
            TickerUtils.applyLocale(this);

            if (overlayView != null)
                overlayView.invalidate();
        }
    }

    /**
     * Set to this in onCreate and used as the context for overlay and notification calls.
     */
    public TickerService service;
    public final LocalBinder binder = new LocalBinder();

    /**
     * Registered in onCreate; the second action is also sent by onConfigurationChanged after a
     * portrait relayout.
     */
    public static final String[] actions = new String[] {
        "android.intent.action.SCREEN_ON",
        "notificationsticker.updatenotifications",
        "notificationsticker.restartscroll",
        "notificationsticker.updateoverlaywindow"
    };

    public final NotificationReceiver actionReceiver = new NotificationReceiver(this, 3);
}
