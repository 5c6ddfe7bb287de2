/*
 * Dispatches view clicks for several screens through one listener class. The integer given at
 * construction picks the branch, and the target object is cast to the screen or adapter that
 * branch expects. Type 0 toggles Bluetooth list rows. Type 1 handles the main screen's buttons: it
 * opens settings screens, nudges the shared TickerUtils offsets and refreshes the preview. Type 2
 * steps a MySeekBar, types 3 and 4 hand a selection back to the caller through setResult, and any
 * other type handles the ticker settings screen's OK and reset buttons. A type paired with the
 * wrong target fails with ClassCastException at the first cast it reaches.
 */
package app.ticker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meltara.notificationsticker.MainActivity;
import com.meltara.notificationsticker.MySeekBar;
import com.meltara.notificationsticker.Preferences;
import com.meltara.notificationsticker.R;
import com.meltara.notificationsticker.SelectApplications;
import com.meltara.notificationsticker.SelectBluetoothDevices;
import com.meltara.notificationsticker.TickerService;
import com.meltara.notificationsticker.TickerSettings;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. Values 0 to 4 have their own cases, and every other value
     * falls through to the TickerSettings handling.
     */
    public final int type;
    /**
     * Object the chosen branch casts and acts on: a BluetoothDeviceAdapter for 0, MainActivity for
     * 1, MySeekBar for 2, SelectApplications for 3, SelectBluetoothDevices for 4, and
     * TickerSettings otherwise.
     */
    public final Object target;

    public ActionClickListener(final int type, final Object target) {
        super();

        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        final Object target = this.target;

        switch (this.type) {
            case 0:
                // A click on the whole row is forwarded to its checkbox, and the toggle below runs
                // through that checkbox click with the checkbox as v. This way row and checkbox
                // clicks both flip the entry exactly once.
                if (v.getId() == R.id.itemback)
                    v.findViewById(R.id.isselected).performClick();

                if (v.getId() == R.id.isselected) {
                    // The position comes from the tag that the adapter's getView stores on the
                    // checkbox at every bind, so it matches the item a recycled row currently
                    // shows.
                    final int position = ((Integer) v.getTag()).intValue();
                    final BluetoothDeviceAdapter adapter = ((BluetoothDeviceAdapter) target);
                    final ItemEntry entry = (ItemEntry) adapter.items.get(position);

                    // The model flag is flipped and the list redrawn. getView then sets the
                    // checkbox from entry.enabled, which keeps the view and the model in step.
                    entry.enabled = !entry.enabled;
                    adapter.notifyDataSetChanged();
                }

                break;
            case 1:
                switch (v.getId()) {

                    case R.id.appearance:
                        try {
                            final Context context = ((MainActivity) target).context;
                            final Intent intent = new Intent(context, TickerSettings.class);

                            // NEW_TASK allows the start through the stored context, which need not
                            // be an Activity. A missing target activity is silently ignored.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                        }

                        break;
                    case R.id.appsettings:
                        // needsRefresh is raised before the launch, so it stays set even if
                        // startActivity throws.
                        try {
                            ((MainActivity) target).needsRefresh = true;
                            final Context context = ((MainActivity) target).context;
                            final Intent intent = new Intent(context, Preferences.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                        }

                        break;
                    case R.id.buyfull:
                        if (1 == 0) {
                            ((MainActivity) target).showFullVersionDialog(((MainActivity) target).context);
                        }

                        ((MainActivity) target).startPurchase();
                        break;
                    case R.id.disablebatterysaving:
                        {
                            final Context context = ((MainActivity) target).context;
                            // Asks the system to exempt this package from battery optimisation.
                            // The package URI names this app, and NO_HISTORY and
                            // EXCLUDE_FROM_RECENTS keep that system screen out of the back stack
                            // and the recents list. Any failure to start is swallowed, and
                            // needsRefresh is raised afterwards either way.
                            final Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");

                            intent.setData(Uri.fromParts("package", context.getPackageName(), null)).addCategory("android.intent.category.DEFAULT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            try {
                                context.startActivity(intent);
                            } catch (final Exception e) {
                            }
                        }

                        ((MainActivity) target).needsRefresh = true;
                        break;
                    case R.id.down:
                        // Down raises distance by one and up lowers it by one. Each nudge is
                        // followed by updatePreview so the preview shows the shared TickerUtils
                        // value.
                        TickerUtils.distance++;
                        MainActivity.updatePreview(((MainActivity) target).context);
                        break;
                    case R.id.left:
                        // Left and right change leftOffset by one per click; for example, 128
                        // becomes 127 after one left click and 129 after one right click.
                        TickerUtils.leftOffset--;
                        MainActivity.updatePreview(((MainActivity) target).context);
                        break;
                    case R.id.resetbutton:
                        // Only leftOffset is reset, to 128; distance keeps its value.
                        TickerUtils.leftOffset = 128;
                        MainActivity.updatePreview(((MainActivity) target).context);
                        break;
                    case R.id.right:
                        TickerUtils.leftOffset++;
                        MainActivity.updatePreview(((MainActivity) target).context);
                        break;
                    case R.id.setnotificationsaccess:
                        try {
                            // Started through the activity itself, so no NEW_TASK flag is added.
                            // Any exception is swallowed.
                            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

                            ((MainActivity) target).startActivity(intent);
                        } catch (final Exception e) {
                        }

                        break;
                    case R.id.setoverlay:
                        try {
                            // Opens the overlay-permission screen for this package with request
                            // code 5469, so the result comes back to MainActivity. needsRefresh is
                            // raised even when no activity handles the intent.
                            final Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + ((MainActivity) target).getPackageName()));

                            ((MainActivity) target).startActivityForResult(intent, 5469);
                        } catch (final ActivityNotFoundException e) {
                        }

                        ((MainActivity) target).needsRefresh = true;
                        break;
                    // The understand button only closes the activity.
                    case R.id.understand:
                        ((MainActivity) target).finish();
                        break;
                    case R.id.up:
                        TickerUtils.distance--;
                        MainActivity.updatePreview(((MainActivity) target).context);
                        break;

                    default:
                        break;
                }
                break;
            case 2:
                switch (v.getId()) {
                    case 10001:
                        // A click on the view with id 10001 lowers progress by one and a click on
                        // 10002 raises it by one. Each is guarded so progress stays within 0 and
                        // getMax; for example, at max 10 and progress 10, a raise does nothing.
                        if (((MySeekBar) target).seekBar.getProgress() > 0)
                            ((MySeekBar) target).seekBar.incrementProgressBy(-1);
                        break;
                    case 10002:
                        if (((MySeekBar) target).seekBar.getProgress() < ((MySeekBar) target).seekBar.getMax())
                            ((MySeekBar) target).seekBar.incrementProgressBy(1);
                        break;
                }
                break;
            case 3:
                if (v.getId() == R.id.addApps) {
                    final SelectApplications applications = (SelectApplications) target;
                    final Intent intent = new Intent();
                    final ArrayList apps = applications.apps;
                    // packages stays null when the list is null or empty. It becomes an empty
                    // string when entries exist but none is enabled. For example, enabled a.b and
                    // c.d give "a.b;c.d".
                    String packages = null;

                    // Selected package names joined with ';'
                    if (apps != null && apps.size() != 0) {
                        packages = "";
                        for (final AppEntry entry : (ArrayList<AppEntry>) apps) {
                            if (entry.enabled) {
                                // The separator is added only after something is already present,
                                // so the result has no leading or trailing ';'.
                                if (packages.length() > 0)
                                    packages = packages.concat(";");
                                packages = packages + entry.packageName;
                            }
                        }
                    }

                    // The joined string, or null, is returned to the caller under the PACKAGES
                    // extra before the screen closes.
                    intent.putExtra("PACKAGES", packages);
                    applications.setResult(Activity.RESULT_OK, intent);
                    applications.finish();
                }
                break;
            case 4:
                if (v.getId() == R.id.okbutton) {
                    final SelectBluetoothDevices devices = (SelectBluetoothDevices) target;
                    final Intent intent = new Intent();
                    // Collects the address of every enabled entry; empty when none is enabled.
                    final ArrayList values = new ArrayList<>();

                    for (final ItemEntry entry : (ArrayList<ItemEntry>) devices.adapter.items) {
                        if (entry.enabled)
                            values.add(entry.address);
                    }

                    // The ArrayList of addresses is passed as a Serializable extra named VALUES.
                    intent.putExtra("VALUES", values);
                    devices.setResult(Activity.RESULT_OK, intent);
                    devices.finish();
                }
                break;
            default:
                // OK saves the ticker settings for the current orientation, clears
                // TickerService.previewing, and only then closes the screen.
                if (v.getId() == R.id.okbutton) {
                    TickerUtils.saveSettings(((TickerSettings) target).context, ((TickerSettings) target).orientation);
                    TickerService.previewing = false;
                    ((TickerSettings) target).finish();
                } else if (v.getId() == R.id.resetbutton) {
                    // Reset puts the leftoffset bar at 128 and the rotation bar at 90 in either
                    // orientation. The null checks skip any bar missing from the inflated layout.
                    if (((TickerSettings) target).vertical) {
                        final MySeekBar leftoffsetSeekBar = (MySeekBar) ((TickerSettings) target).findViewById(R.id.leftoffset);

                        if (leftoffsetSeekBar != null)
                            leftoffsetSeekBar.setProgress(128);

                        final MySeekBar rotationSeekBar = (MySeekBar) ((TickerSettings) target).findViewById(R.id.rotation);

                        if (rotationSeekBar != null)
                            rotationSeekBar.setProgress(90);
                    } else {
                        final MySeekBar leftoffsetSeekBar = (MySeekBar) ((TickerSettings) target).findViewById(R.id.leftoffset);

                        if (leftoffsetSeekBar != null)
                            leftoffsetSeekBar.setProgress(128);

                        final MySeekBar rotationSeekBar = (MySeekBar) ((TickerSettings) target).findViewById(R.id.rotation);

                        if (rotationSeekBar != null)
                            rotationSeekBar.setProgress(90);
                    }
                }
        }
    }
}
