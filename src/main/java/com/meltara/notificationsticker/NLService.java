package com.meltara.notificationsticker;

import app.ticker.MessageHandler;
import app.ticker.NotificationReceiver;
import app.ticker.TickerUtils;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Receives the phone's notifications and hands them to TickerService. Its state is static so that
 * the ticker can read it without binding.
 */
public class NLService extends NotificationListenerService
{
    public static boolean bluetoothConnected;
    public static Set<String> bluetoothDevices;

    public NLService context;

    /**
     * Copies the phone's active notifications into TickerService.notifications and asks the
     * ticker to show them. Before the listener is connected the system gives null and nothing
     * changes.
     */
    public void readNotifications()
    {
        StatusBarNotification[] active = getActiveNotifications();

        if (active == null)
            return;

        TickerService.notifications = new ArrayList<>(Arrays.asList(active));

        sendBroadcast(new Intent("notificationsticker.updatenotifications"));
    }

    /**
     * Drops a notification that was cancelled from the ticker, and with it the group summary when
     * no other notification of that package and group is left.
     */
    public void notificationCancelled(String packageName, String groupKey, String key)
    {
        ArrayList<StatusBarNotification> notifications = TickerService.notifications;
        StatusBarNotification summary = null;
        boolean lastOfGroup = true;

        for (int i = notifications.size() - 1; i >= 0; i--)
        {
            StatusBarNotification notification = notifications.get(i);

            if (key.equals(notification.getKey()))
                notifications.remove(i);
            else
                if (packageName.equals(notification.getPackageName()) && groupKey.equals(notification.getGroupKey()))
                {
                    if ((notification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0)
                        summary = notification;
                    else
                        lastOfGroup = false;
                }
        }

        if ((lastOfGroup) && (summary != null))
            notifications.remove(summary);

        sendBroadcast(new Intent("notificationsticker.updatenotifications"));
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        context = this;

        TickerUtils.registerReceiver(this, receiver, TickerUtils.createIntentFilter(actions));
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    @Override
    public final void onListenerConnected()
    {
        super.onListenerConnected();

        TickerUtils.startTickerService(this);

        readNotifications();

        // An open main screen hides its notification-access button.
        sendBroadcast(new Intent("notificationsticker.updatemainactivity"));
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusBarNotification)
    {
        readNotifications();
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusBarNotification)
    {
        readNotifications();
    }

    public final MessageHandler handler = new MessageHandler(this);

    /**
     * The broadcasts the receiver is registered for in onCreate. TickerView sends the last one
     * with a "command" extra.
     */
    public static final String[] actions = new String[] {
        BluetoothDevice.ACTION_ACL_CONNECTED,
        BluetoothDevice.ACTION_ACL_DISCONNECTED,
        "com.meltara.notificationsticker.NOTIFICATION_LISTENER"
    };

    public final NotificationReceiver receiver = new NotificationReceiver(this, 1);
}
