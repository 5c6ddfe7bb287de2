package com.meltara.notificationsticker;

import app.ticker.ActionClickListener;
import app.ticker.NotificationReceiver;
import app.ticker.PreferenceChangeListener;
import app.ticker.TickerUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

/**
 * The launcher screen: shows the missing permissions with buttons to grant them, opens the
 * appearance and settings screens, moves the bar and offers the full version.
 */
public class MainActivity extends Activity
{
    public MainActivity context;
    public boolean needsRefresh;
    public View rootView;

    @Override
    public final void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        context = this;

        // The arrows change the loaded offsets, so they must hold this orientation's values.
        TickerUtils.loadSettings(this, getResources().getConfiguration().orientation);
        TickerUtils.applyLocale(this);

        rootView = getLayoutInflater().inflate(R.layout.activity_main, null);

        setContentView(rootView);

        TickerUtils.setClickListeners(rootView, buttonIds, actionListener, null);

        TickerUtils.registerReceiver(this, statusReceiver,
                                     TickerUtils.createIntentFilter(new String[] { "notificationsticker.updatemainactivity" }));

        // The preferences keep only a weak reference, so the listener is held in a field.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefsListener);

        TickerUtils.startTickerService(this);

        updateStatus();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Set by the buttons that leave for a settings screen, whose result is read here.
        if (needsRefresh)
        {
            needsRefresh = false;
            updateStatus();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // The sample entry scrolls endlessly, so it stops when the screen is left.
        if (TickerService.overlayView != null)
            TickerService.overlayView.expireEntries(true, false);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(statusReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Each permission button stays only while its permission is missing; the buy button goes once
     * the full version is owned.
     */
    public void updateStatus()
    {
        boolean notificationsAccess = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .isNotificationListenerAccessGranted(new ComponentName(this, NLService.class));
        boolean batterySavingOff = ((PowerManager) getSystemService(POWER_SERVICE))
                .isIgnoringBatteryOptimizations(getPackageName());

        TickerUtils.setVisibilityOf(rootView, R.id.setnotificationsaccess, null, notificationsAccess ? View.GONE : View.VISIBLE);
        TickerUtils.setVisibilityOf(rootView, R.id.setoverlay, null, Settings.canDrawOverlays(this) ? View.GONE : View.VISIBLE);
        TickerUtils.setVisibilityOf(rootView, R.id.disablebatterysaving, null, batterySavingOff ? View.GONE : View.VISIBLE);
        // restartFlag is set by a full_version purchase.
        TickerUtils.setVisibilityOf(rootView, R.id.buyfull, null, TickerUtils.restartFlag ? View.GONE : View.VISIBLE);
    }

    public void showFullVersionDialog(Context context)
    {
        new AlertDialog.Builder(context)
                .setTitle(R.string.fullversiontitle)
                .setMessage(R.string.fullversioninfo)
                .setPositiveButton(R.string.fullversionbuy, (dialog, which) -> startPurchase())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Queries the purchases through a new billing connection; startConnection runs only once, so
     * its flag is cleared first.
     */
    public void startPurchase()
    {
        TickerUtils.busy = true;
        TickerUtils.connectionStarted = false;
        TickerUtils.startConnection(this);

        // The billing answer has come back by now; unpaid leaves restartFlag unset.
        if (!TickerUtils.restartFlag)
            Toast.makeText(this, R.string.fullversionnotavailable, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the offsets for the current orientation, moves the overlay window to them and keeps the
     * sample entry scrolling so that the bar shows.
     */
    public static void updatePreview(Context context)
    {
        TickerUtils.saveSettings(context, context.getResources().getConfiguration().orientation);
        TickerUtils.sendUpdateOverlayBroadcast((ContextWrapper) context);

        if (TickerService.overlayView != null)
        {
            Bundle extras = new Bundle();

            extras.putString("com.meltara.notificationsticker.tag", "PREFERENCES");
            extras.putString("com.meltara.notificationsticker.appname", TickerUtils.getStringRes(context, R.string.app_name));
            extras.putString("com.meltara.notificationsticker.text", TickerUtils.getStringRes(context, R.string.previewtext));

            TickerService.overlayView.onNotification(extras);
        }
    }

    public final int[] buttonIds = new int[] {
        R.id.appearance, R.id.appsettings, R.id.buyfull, R.id.disablebatterysaving,
        R.id.up, R.id.down, R.id.left, R.id.right, R.id.resetbutton,
        R.id.setnotificationsaccess, R.id.setoverlay, R.id.understand
    };

    public final ActionClickListener actionListener = new ActionClickListener(1, this);

    public final NotificationReceiver statusReceiver = new NotificationReceiver(this, 0);

    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 0);
}
