/*
 * Mutable pair of a status-bar notification and its Notification, built per ticker item.
 */
package app.ticker;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

public final class NotificationEntry
{
    public StatusBarNotification statusBarNotification;
    public Notification notification;

    public NotificationEntry() {}
}
