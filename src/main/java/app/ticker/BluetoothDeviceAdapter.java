/*
 * Backs the Bluetooth device selection list, where each row shows an entry's address and a
 * checkbox set from entry.enabled. The row and its checkbox both send clicks to one shared
 * ActionClickListener of type 0, which flips the entry and calls notifyDataSetChanged.
 * SelectBluetoothDevices reads this same items list when OK is pressed to collect the enabled
 * addresses.
 */
package app.ticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltara.notificationsticker.R;
import com.meltara.notificationsticker.SelectBluetoothDevices;

import java.util.ArrayList;

public final class BluetoothDeviceAdapter extends BaseAdapter {

    /**
     * Holds ItemEntry objects. getCount, getView and the click listener all index into it directly
     * by position.
     */
    public ArrayList items;
    public final ActionClickListener clickListener;
    public final LayoutInflater inflater;
    public final int layoutResId;

    public BluetoothDeviceAdapter(final SelectBluetoothDevices context, final ArrayList items) {
        super();

        this.clickListener = new ActionClickListener(0, this);
        this.items = items;
        this.layoutResId = R.layout.item_selectbluetooth_devices;
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(final int position) {
        return null;
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        ItemViewHolder holder = null;
        View view = convertView;

        // The holder and listeners are attached only when a row is first inflated. Recycled rows
        // reuse them and only get new data below.
        if (view == null) {
            view = this.inflater.inflate(this.layoutResId, null);
            holder = new ItemViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.itemName);
            holder.checkBox = (CheckBox) view.findViewById(R.id.isselected);
            view.setOnClickListener(this.clickListener);
            holder.checkBox.setOnClickListener(this.clickListener);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        final ItemEntry entry = (ItemEntry) this.items.get(position);

        holder.checkBox.setChecked(entry.enabled);
        // The position tag is refreshed on every bind because a recycled checkbox can move to
        // another position. The click listener reads this tag to find the entry.
        holder.checkBox.setTag(Integer.valueOf(position));
        TickerUtils.setTextOrHide(holder.nameView, entry.address);
        return view;
    }

    public final boolean isEnabled(final int position) {
        return true;
    }
}
