/*
 * Wraps notification-channel, receiver and foreground-service calls from the Android API. The
 * notificationticker channel id is shared by the NLService builder, getChannel and createChannel,
 * while TickerService posts to channel_service. Channels made here have vibration, lights and
 * sound switched off through the disable helpers.
 */
package app.ticker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.meltara.notificationsticker.NLService;
import com.meltara.notificationsticker.TickerService;

public abstract class ChannelHelper {
    /**
     * Uses the notificationticker id, the same one getChannel and createChannel use, so these ids
     * must stay in step.
     */
    public static Notification.Builder createBuilder(NLService service) {
        return new Notification.Builder(service, "notificationticker");
    }

    /**
     * Uses the separate channel_service id; a channel with that id has to exist first, which
     * createNamedChannel can provide.
     */
    public static Notification.Builder createServiceBuilder(TickerService service) {
        return new Notification.Builder(service, "channel_service");
    }

    public static void registerWrapperReceiver(
            ContextWrapper contextWrapper, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // The flags overload needs API 26.
        contextWrapper.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * The started service must call startForeground soon after, or the system stops it.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static NotificationChannel getChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been created.
        return manager.getNotificationChannel("notificationticker");
    }

    public static NotificationChannel createChannel(String description) {
        return new NotificationChannel("notificationticker", description, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createNamedChannel(String channelId, String name) {
        // Minimum importance, unlike the default importance given by createChannel.
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_MIN);
    }

    public static void registerReceiver(
            Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void disableSound(NotificationChannel channel) {
        // Passing null sound and attributes makes the channel silent.
        channel.setSound(null, null);
    }
}
