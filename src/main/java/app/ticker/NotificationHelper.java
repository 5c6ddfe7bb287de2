/*
 * Thin wrappers over notification message construction, message data, array spliterators and
 * integer ranges.
 */
package app.ticker;

import android.app.Notification;
import android.net.Uri;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.IntStream;

public abstract class NotificationHelper {
    public static Notification.MessagingStyle.Message createMessage(
            CharSequence message, long timestamp, CharSequence name) {
        return new Notification.MessagingStyle.Message(message, timestamp, name);
    }

    public static Spliterator spliteratorOf(Object[] array) {
        // 1296 is passed through as the spliterator characteristics bitmask.
        return Spliterators.spliterator(array, 1296);
    }

    public static IntStream intRange(int endExclusive) {
        // Gives an empty stream when endExclusive is zero or negative.
        return IntStream.range(0, endExclusive);
    }

    public static void setMessageData(
            Notification.MessagingStyle.Message msg, String mimeType, Uri uri) {
        msg.setData(mimeType, uri);
    }
}
