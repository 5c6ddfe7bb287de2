/*
 * Reacts to shared-preference changes for two activities, picked by kind. Kind 0 refreshes the
 * main activity's status on any change. Any other kind treats the activity as the preferences
 * screen and updates the changed preference's summary. It also rebuilds the whole screen when the
 * language changes, and asks the ticker to restart when a ticker or layout key changed.
 */
package app.ticker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.meltara.notificationsticker.MainActivity;
import com.meltara.notificationsticker.Preferences;
import com.meltara.notificationsticker.R;

/**
 * Reacts to changed preferences in the main activity and in the preferences screen.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * 0 for MainActivity; any other value makes the activity be cast to Preferences.
     */
    public final int kind;

    public final Activity activity;

    public PreferenceChangeListener(Activity activity, int kind)
    {
        this.kind = kind;

        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        final Activity activity = this.activity;

        switch (kind)
        {
            case 0:
            {
                ((MainActivity) activity).updateStatus();
                break;
            }
            default:
            {
                Preferences target = (Preferences) activity;

                Preference pref = target.findPreference(key);
                target.updateSummary(pref);

                int j;
                // Settings are reloaded and the locale applied before the screen is inflated
                // again, so the new titles come out in the new language.
                if (key.equals("language"))
                {
                    TickerUtils.loadSettings(target.context, -1);
                    TickerUtils.applyLocale(target.context);

                    // The screen is cleared first so addPreferencesFromResource builds a fresh
                    // screen instead of adding to the old one.
                    target.setPreferenceScreen(null);
                    target.addPreferencesFromResource(R.xml.prefs);

                    // Each top-level preference of the new screen is initialised with the screen
                    // as its parent.
                    for (j = 0; j < target.getPreferenceScreen().getPreferenceCount(); j++)
                    {
                        target.initPreference(target.getPreferenceScreen().getPreference(j),
                                              target.getPreferenceScreen(),
                                              null);
                    }
                }

                // Only keys in tickerKeys or layoutKeys restart the ticker; other keys just get
                // their summary updated.
                if (Preferences.containsKey(target.tickerKeys, key) || Preferences.containsKey(target.layoutKeys, key))
                {
                    TickerUtils.sendRestartScroll(target.context);
                }

                break;
            }
        }
    }
}
