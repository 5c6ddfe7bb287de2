/*
 * Wraps the MessagingStyle.Message constructor that takes text, a timestamp and a Person sender.
 */
package app.ticker;

import android.app.Notification;
import android.app.Person;

public abstract class MessageFactory {
    public static Notification.MessagingStyle.Message createMessage(CharSequence charSequence, long j, Person person) {
        return new Notification.MessagingStyle.Message(charSequence, j, person);
    }
}
