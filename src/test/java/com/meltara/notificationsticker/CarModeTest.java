/*
 * Tests car mode from end to end: bonded devices are listed in SelectBluetoothDevices, the stored
 * "carmodehf" set preselects one, and two taps swap the choice. OK sends the result through
 * Preferences into NLService.bluetoothDevices. ACL connect and disconnect broadcasts then switch
 * the bar height between normal and zoomed, and only the chosen device counts. The screen and the
 * service share static state in NLService and TickerUtils, which the test sets before it reads the
 * bar height.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import app.ticker.ItemEntry;
import app.ticker.TickerUtils;
import app.ticker.TickerView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarModeTest
{
    private static final String CAR = "AA:BB:CC:DD:EE:01";
    private static final String PHONE = "AA:BB:CC:DD:EE:02";
    private static final String WATCH = "AA:BB:CC:DD:EE:03";

    /** A fresh row for the device with this address, bound by the screen's adapter. */
    private static View row(SelectBluetoothDevices screen, String address)
    {
        // Searches the adapter's items for the address, which must be there, or the search runs
        // past the end of the list.
        int position = 0;
        while (!((ItemEntry) screen.adapter.items.get(position)).address.equals(address))
            position++;
        return screen.adapter.getView(position, null, screen.deviceList);
    }

    private static boolean checked(SelectBluetoothDevices screen, String address)
    {
        return ((CheckBox) row(screen, address).findViewById(R.id.isselected)).isChecked();
    }

    private static void acl(Application app, String action, String address)
    {
        // Sends the ACL broadcast with the device extra, then runs the main looper so that the
        // registered receivers handle it before the next assert.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenDeviceSwitchesTheBarToCarMode()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the bonded devices needs this permission, so the shadow grants it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Arrays.asList(
                bluetooth.getRemoteDevice(CAR), bluetooth.getRemoteDevice(PHONE), bluetooth.getRemoteDevice(WATCH))));

        // Car mode is on and the zoom is 150: the expected zoomed height below is 30 dp × 150 /
        // 100 = 45 dp.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("carmodehf", new HashSet<>(Arrays.asList(PHONE)))
                .putBoolean("usecarmode", true).putInt("zoomlevel", 150).commit();
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        preferences.clickHandler.onPreferenceClick(preferences.findPreference("selectbluetoothdevices"));
        Intent started = shadowOf(preferences).getNextStartedActivityForResult().intent;
        // Loading waits for the permission, which the system answers.
        SelectBluetoothDevices screen = Robolectric.buildActivity(SelectBluetoothDevices.class, started).setup().get();
        // Calls the permission callback directly with a single granted result, which lets the
        // screen load the devices.
        screen.onRequestPermissionsResult(1, screen.requiredPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        // All three bonded devices are listed, and only the stored one is checked.
        assertEquals(3, screen.deviceList.getCount());
        assertTrue(checked(screen, PHONE));
        assertFalse(checked(screen, CAR));

        // A tap on the row toggles its checkbox once.
        row(screen, CAR).performClick();
        row(screen, PHONE).performClick();
        // After the two taps the car is chosen and the phone is not.
        assertTrue(checked(screen, CAR));
        assertFalse(checked(screen, PHONE));
        screen.findViewById(R.id.okbutton).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(preferences).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result replaces the stored choice, so only the car is left.
        assertEquals(new HashSet<>(Arrays.asList(CAR)), NLService.bluetoothDevices);

        // The connection flag and the bar height are static, so they are set here and do not
        // depend on earlier tests.
        NLService.bluetoothConnected = false;
        TickerUtils.height = 30;
        // Creating the service lets the ACL broadcasts below reach it.
        Robolectric.buildService(NLService.class).create();
        int normal = TickerUtils.dpToPx(app, 30);
        int zoomed = TickerUtils.dpToPx(app, 45);

        // The phone is no longer chosen, so connecting it leaves the bar at its normal height.
        acl(app, BluetoothDevice.ACTION_ACL_CONNECTED, PHONE);
        assertEquals(normal, TickerView.computeBarHeight(app));
        acl(app, BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        assertEquals(zoomed, TickerView.computeBarHeight(app));
        // Disconnecting a device that was never chosen leaves the zoom on.
        acl(app, BluetoothDevice.ACTION_ACL_DISCONNECTED, WATCH);
        assertEquals(zoomed, TickerView.computeBarHeight(app));
        // Only the chosen device's disconnect brings the bar back to its normal height.
        acl(app, BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR);
        assertEquals(normal, TickerView.computeBarHeight(app));
    }
}
