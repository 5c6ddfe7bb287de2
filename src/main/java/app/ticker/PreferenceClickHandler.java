/*
 * Routes preference clicks by key. URL-like keys open a viewer, selectapplications keys open
 * SelectApplications with the matching TickerUtils package list, and other keys open system
 * settings, a document-tree picker for backup, the Bluetooth device picker or TickerSettings.
 * Results reach Preferences by request code, among them 1 to 3 for app lists, 5 and 6 for backup
 * and 11 for Bluetooth. The return value reports whether the click was handled. A failed launch
 * returns true, except for overlaysettings.
 */
package app.ticker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;

import com.meltara.notificationsticker.NLService;
import com.meltara.notificationsticker.Preferences;
import com.meltara.notificationsticker.SelectApplications;
import com.meltara.notificationsticker.SelectBluetoothDevices;
import com.meltara.notificationsticker.TickerSettings;

import java.util.ArrayList;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final Preferences preferences;

    public PreferenceClickHandler(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // A keyless preference is left unhandled.
        if (key == null) {
            return false;
        }
        int requestCode = 1;
        boolean handled = true;
        if (key.equals("save")) {
            // Execution continues past finish(): "save" matches no later branch, lands in the
            // fallback and returns false.
            preferences.finish();
        }
        // A missing viewer app is ignored and the click still counts as handled.
        if (key.startsWith("market:") || key.startsWith("mailto:") || key.startsWith("http")) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(key));
            try {
                preferences.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } else if (key.equals("checknotificationsaccess")) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            try {
                preferences.startActivity(intent);
            } catch (Exception e) {
                return true;
            }
        } else if (key.startsWith("selectapplications")) {
            Intent intent = new Intent(preferences.context, SelectApplications.class);
            // The suffix picks both the request code and the list sent: "selectapplications" uses
            // packages, "...2" uses withoutPackages and "...3" uses exceptionPackages.
            if (key.endsWith("2")) {
                requestCode = 2;
            }
            if (key.endsWith("3")) {
                requestCode = 3;
            }
            String packages = "";
            if (requestCode == 1) {
                packages = TickerUtils.packages;
            } else if (requestCode == 2) {
                packages = TickerUtils.withoutPackages;
            } else if (requestCode == 3) {
                packages = TickerUtils.exceptionPackages;
            }
            intent.putExtra("PACKAGES", packages);
            preferences.startActivityForResult(intent, requestCode);
        } else if (key.equals("batterysavings")) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + preferences.context.getPackageName()));
            // NEW_TASK is set on this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                preferences.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                return true;
            }
        } else if (key.compareTo("selectbluetoothdevices") == 0) {
            Intent intent = new Intent(preferences, SelectBluetoothDevices.class);
            try {
                // When a device list is stored, a copy of it is sent as SELECTEDVALUES; when null,
                // no extra is added.
                if (NLService.bluetoothDevices != null) {
                    ArrayList<String> devices = new ArrayList<>();
                    for (String device : NLService.bluetoothDevices) {
                        devices.add(device);
                    }
                    intent.putStringArrayListExtra("SELECTEDVALUES", devices);
                }
                preferences.startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException e) {
                return true;
            }
        } else if (key.compareTo("backupsave") == 0) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // Request codes 5 and 6 tell save and read results apart.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                preferences.startActivityForResult(intent, 5);
            } catch (Exception e) {
                return true;
            }
        } else if (key.compareTo("backupread") == 0) {
            // OPEN_DOCUMENT_TREE needs API 21, so older devices leave the click unhandled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                preferences.startActivityForResult(intent, 6);
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (key.compareTo("smartlauncher") != 0) {
            if (key.compareTo("overlaysettings") == 0) {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + preferences.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // overlaysettings returns false whether or not the settings screen opens,
                    // since a failure falls through to handled = false.
                    preferences.startActivityForResult(intent, 5469);
                    return false;
                } catch (ActivityNotFoundException e) {
                }
            }
            // Keys that no branch recognizes return false.
            handled = false;
        } else {
            Context context = preferences.context;
            // TickerSettings is started from the preferences' context in a new task.
            Intent intent = new Intent(context, TickerSettings.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return true;
            }
        }
        // True for every branch that reaches this point, except the unrecognized-key fallback.
        return handled;
    }
}
