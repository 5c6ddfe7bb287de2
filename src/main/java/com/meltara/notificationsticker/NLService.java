package com.meltara.notificationsticker;

import android.service.notification.NotificationListenerService;

import java.util.Set;

public class NLService extends NotificationListenerService
{
    public static boolean bluetoothConnected;
    public static Set<String> bluetoothDevices;

    public NLService context;

    public void readNotifications() {}

    public void notificationCancelled(String packageName, String groupKey, String key) {}
}
