package com.meltara.notificationsticker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.ticker.NotificationReceiver;
import app.ticker.PreferenceChangeListener;
import app.ticker.PreferenceClickHandler;
import app.ticker.TickerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The settings that TickerUtils.loadSettings reads and the appearance screen does not, from
 * res/xml/prefs.xml.
 */
public class Preferences extends PreferenceActivity
{
    public Preferences context;

    /**
     * A change of one of these keys restarts the ticker, which loads the new values: tickerKeys
     * for what the entries show and how they scroll, layoutKeys for the bar itself. The language
     * is reloaded by TickerService on its own.
     */
    public String[] tickerKeys = { "showappicon", "showappname", "showtitle", "showtime", "showtext", "showprogressbar",
                                   "ownappcolor", "repeat", "playerrepeat", "unlimitedscroll", "doublespeed", "speedlevel",
                                   "onlyerasable", "noinnodisturbmode", "timecolor", "titlecolor", "infocolor", "appcolor",
                                   "progresscolornormal", "progresscolorhighlighted" };
    public String[] layoutKeys = { "rtl", "onlyinportrait", "enableactions", "usecarmode", "zoomlevel", "bordernotificationcolor",
                                   "backgroundcolorlight", "backgroundcolordark", "secondbackgroundcolorlight",
                                   "secondbackgroundcolordark", "bordercolorlight", "bordercolordark" };

    public final PreferenceClickHandler clickHandler = new PreferenceClickHandler(this);
    // Kept in a field: SharedPreferences holds its listeners only weakly.
    public final PreferenceChangeListener changeListener = new PreferenceChangeListener(this, 1);
    public final NotificationReceiver receiver = new NotificationReceiver(this, 2);

    public static boolean containsKey(String[] keys, String key)
    {
        for (String k : keys)
        {
            if (k.equals(key))
                return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        TickerUtils.loadSettings(context, -1);
        TickerUtils.applyLocale(context);

        addPreferencesFromResource(R.xml.prefs);

        for (int j = 0; j < getPreferenceScreen().getPreferenceCount(); j++)
        {
            initPreference(getPreferenceScreen().getPreference(j), getPreferenceScreen(), null);
        }

        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(changeListener);

        TickerUtils.registerReceiver(context, receiver, TickerUtils.createIntentFilter(new String[] { "notificationsticker.updateprefs" }));
    }

    @Override
    protected void onDestroy()
    {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(changeListener);

        unregisterReceiver(receiver);

        super.onDestroy();
    }

    /**
     * Lists show their chosen entry, with the unit of the keys TickerUtils.formatValue knows
     * ("zoomlevel" 50 shows "50%"). Other preferences keep the summary of the XML, and keys with
     * no preference on the screen come as null.
     */
    public void updateSummary(Preference preference)
    {
        if (preference instanceof ListPreference)
        {
            CharSequence entry = ((ListPreference) preference).getEntry();

            // ListPreference runs its summary through String.format, so "130%" is kept as "130%%".
            preference.setSummary(TickerUtils.formatValue(this, preference.getKey(), (entry != null) ? entry.toString() : null)
                                      .replace("%", "%%"));
        }
    }

    /**
     * Sets the click handler and the summary of the preference and of everything inside it. group
     * is the group holding it and parent that group's key (null at the top).
     */
    public void initPreference(Preference preference, PreferenceGroup group, String parent)
    {
        if (preference instanceof PreferenceGroup)
        {
            for (int j = 0; j < ((PreferenceGroup) preference).getPreferenceCount(); j++)
            {
                initPreference(((PreferenceGroup) preference).getPreference(j), (PreferenceGroup) preference, preference.getKey());
            }
        }

        preference.setOnPreferenceClickListener(clickHandler);
        updateSummary(preference);
    }

    /**
     * Request codes of PreferenceClickHandler: 1 to 3 bring an app list, 11 the Bluetooth devices,
     * 5 and 6 the folder to write the backup to or read it from. Each result is saved and the
     * ticker restarted with it. A cancelled screen, or the system screens also started with 1,
     * bring no result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null)
            return;

        switch (requestCode)
        {
            case 1:
                TickerUtils.packages = data.getStringExtra("PACKAGES");
                break;
            case 2:
                TickerUtils.withoutPackages = data.getStringExtra("PACKAGES");
                break;
            case 3:
                TickerUtils.exceptionPackages = data.getStringExtra("PACKAGES");
                break;
            case 11:
                NLService.bluetoothDevices = new HashSet<String>((ArrayList<String>) data.getSerializableExtra("VALUES"));
                break;
            case 5:
            case 6:
                // findBackupFile gives null when the file can't be made; that ends here like a
                // failed write or read.
                try
                {
                    Uri backup = (Uri) TickerUtils.findBackupFile(this, data.getData()).secondary;

                    if (requestCode == 5)
                        writeBackup(backup);
                    else
                        readBackup(backup);
                }
                catch (Exception e)
                {
                    return;
                }
                break;
            default:
                return;
        }

        TickerUtils.saveSettings(context, -1);
        TickerUtils.sendRestartScroll(context);
    }

    /**
     * Writes every stored setting as a line "key=" + type + value, the type being the first
     * letter of the value's class (I int, B boolean, S string) or T for a string set joined with
     * ';'.
     */
    public void writeBackup(Uri uri) throws IOException
    {
        Properties backup = new Properties();

        for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet())
        {
            Object value = entry.getValue();

            backup.setProperty(entry.getKey(), (value instanceof Set) ? "T" + TextUtils.join(";", (Set<?>) value)
                                                                      : value.getClass().getSimpleName().charAt(0) + value.toString());
        }

        OutputStream out = getContentResolver().openOutputStream(uri, "wt");
        backup.store(out, null);
        out.close();
    }

    /**
     * Stores the settings of a file written by writeBackup in place of the stored ones, loads them
     * and rebuilds the screen to show them. An empty file leaves the settings as they are.
     */
    public void readBackup(Uri uri) throws IOException
    {
        Properties backup = new Properties();

        InputStream in = getContentResolver().openInputStream(uri);
        backup.load(in);
        in.close();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // A setting the file lacks was at its default when the backup was written. Removed key
        // by key, since clear() tells the change listeners a null key.
        if (!backup.isEmpty())
            for (String key : PreferenceManager.getDefaultSharedPreferences(context).getAll().keySet())
                editor.remove(key);

        for (String key : backup.stringPropertyNames())
        {
            String value = backup.getProperty(key).substring(1);

            switch (backup.getProperty(key).charAt(0))
            {
                case 'I':
                    editor.putInt(key, Integer.parseInt(value));
                    break;
                case 'B':
                    editor.putBoolean(key, Boolean.parseBoolean(value));
                    break;
                case 'T':
                    editor.putStringSet(key, new HashSet<String>(Arrays.asList(TextUtils.split(value, ";"))));
                    break;
                default:
                    editor.putString(key, value);
            }
        }

        editor.commit();

        TickerUtils.loadSettings(context, -1);

        recreate();
    }
}
