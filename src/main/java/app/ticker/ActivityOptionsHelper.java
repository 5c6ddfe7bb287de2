/*
 * Marks the given activity options so that a pending intent sent with them may start an activity
 * while the app is in the background.
 */
package app.ticker;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {
    public static void allowBackgroundStart(ActivityOptions activityOptions) {
        activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
