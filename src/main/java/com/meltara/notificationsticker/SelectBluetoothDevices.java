/*
 * Lists the phone's paired Bluetooth devices and marks as enabled those whose address appears in
 * the caller's SELECTEDVALUES extra. onCreate builds the list view over an empty devices list. It
 * then fills the list directly, or on Android 12 and later only once the BLUETOOTH_CONNECT request
 * with code 1 is granted. The OK button is wired to dismissListener, and the back key finishes the
 * activity.
 */
package com.meltara.notificationsticker;

import app.ticker.ActionClickListener;
import app.ticker.BluetoothDeviceAdapter;
import app.ticker.ItemEntry;
import app.ticker.TickerUtils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

public class SelectBluetoothDevices extends Activity
{
    public ListView deviceList;
    public ArrayList<ItemEntry> devices;
    public BluetoothDeviceAdapter adapter;
    public View rootView;

    /**
     * Addresses taken from the caller intent; null when the intent has no such extra, in which
     * case no device starts enabled.
     */
    public ArrayList<String> selectedAddresses;

    // Bluetooth API >= 31 (Android 12)
    public final String[] requiredPermissions =
        new String[]{ Manifest.permission.BLUETOOTH_CONNECT };

    /**
     * Clears and refills the list in place. Any failure, such as a null default adapter on
     * hardware without Bluetooth or a refused permission, is swallowed and leaves the list empty.
     */
    public final void loadBondedDevices()
    {
        if (devices == null)
            devices = new ArrayList<>();
        else
            devices.clear();

        BluetoothAdapter bluetoothAdapter;

        try
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // get a complete list of bluetooth devices regardless
            // of current active (connected) state
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0)
            {
                BluetoothDevice device;

                ItemEntry itemEntry;

                for (BluetoothDevice bluetoothDevice : pairedDevices)
                {
                    device = bluetoothDevice;

                    itemEntry = new ItemEntry();
                    itemEntry.name = device.getName();
                    itemEntry.address = device.getAddress();

                    // Matching compares exact address strings, so a device is enabled only if its
                    // address was passed in with identical formatting.
                    if ((selectedAddresses != null))
                        if (selectedAddresses.contains(itemEntry.address))
                            itemEntry.enabled = true;

                    devices.add(itemEntry);
                }

                // Guarded because this method is public and adapter is only assigned in onCreate;
                // the adapter is told about the list only when at least one device was found.
                if (adapter != null)
                {
                    adapter.items = devices;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e) {}
    }

    @Override
    public final void onCreate(Bundle icicle)
    {
        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView and the rest of setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(icicle);

        setTheme(TickerUtils.isDarkMode(this) ? R.style.PopupWindow_Dark : R.style.PopupWindow_Light);

        // get preselected values from caller intent
        Intent callerIntent = this.getIntent();

        if (callerIntent != null)
            selectedAddresses = callerIntent.getStringArrayListExtra("SELECTEDVALUES");

        LayoutInflater inflater =
                (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        rootView =
                inflater.inflate(R.layout.window_selectbluetoothdevices, null);

        // Without an inflated layout the activity gets no content and no button listeners.
        if (rootView == null)
            return;

        deviceList = (ListView) rootView.findViewById(R.id.mylistview);

        devices = new ArrayList<>();

        adapter = new BluetoothDeviceAdapter(this, devices);

        deviceList.setAdapter(adapter);

        // From Android 12, reading bonded devices needs BLUETOOTH_CONNECT granted at runtime, so
        // loading waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            requestPermissions(requiredPermissions, 1);
        else
            loadBondedDevices();

        View empty = rootView.findViewById(android.R.id.empty);

        if (empty != null)
            deviceList.setEmptyView(empty);

        deviceList.setCacheColorHint(Color.parseColor("#00000000"));

        setContentView(rootView);

        TickerUtils.setClickListeners(rootView, buttonIds, dismissListener, null);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        // Only the first result is checked because requiredPermissions holds a single entry; a
        // denial leaves the list empty, shown through the empty view if the layout has one.
        if (grantResults.length > 0)
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (requestCode == 1)
                    loadBondedDevices();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();

        return super.onKeyDown(keyCode, event);
    }

    public final int[] buttonIds = new int[]{
        R.id.okbutton
    };

    public final ActionClickListener dismissListener = new ActionClickListener(4, this);
}
