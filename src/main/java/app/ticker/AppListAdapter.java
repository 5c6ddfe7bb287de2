/*
 * Backs the SelectApplications list of AppEntry rows. When filter is empty it shows every entry in
 * apps; otherwise it shows only the entries whose indexes are held in filtered. A row position
 * therefore maps straight into apps, or first through filtered into apps, so filtered must be
 * rebuilt whenever apps or filter change. Row views are reused through a ViewHolder kept in each
 * view's tag, and each row's icon loads asynchronously through IconLoadTask.
 */
package app.ticker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltara.notificationsticker.R;
import com.meltara.notificationsticker.SelectApplications;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {
    public SelectApplications activity;
    public ArrayList apps;
    /**
     * Holds indexes into apps as Integer objects for the entries that match filter; it is read
     * only while filter is non-empty.
     */
    public ArrayList filtered;
    public String filter;
    /**
     * Returned by isEnabled for every row, and SearchTextWatcher ignores text changes while this
     * is false.
     */
    public boolean enabled;
    public int layoutResId;
    public LayoutInflater inflater;

    @Override
    public int getCount() {
        return (TickerUtils.isEmpty(this.filter) ? this.apps : this.filtered).size();
    }

    @Override
    public Object getItem(int position) {
        boolean filterEmpty = TickerUtils.isEmpty(this.filter);
        // With filter set and filtered holding [3, 7], position 1 yields apps.get(7), while an
        // empty filter makes position 1 yield apps.get(1).
        return !filterEmpty ?
                this.apps.get(((Integer) this.filtered.get(position)).intValue()) :
                this.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(this.layoutResId, null);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.itemImage);
            holder.name = view.findViewById(R.id.itemName);
            holder.packageName = view.findViewById(R.id.packageName);
            holder.selected = view.findViewById(R.id.isselected);
            view.setTag(holder);
        } else {
            holder=(ViewHolder)view.getTag();
        }
        AppEntry appEntry = (AppEntry) getItem(position);
        // A recycled row that last showed another package hides its old icon until the new load
        // finishes. The package tag set next is the key that IconLoadTask compares against before
        // it draws.
        if(!appEntry.packageName.equals(holder.icon.getTag())){
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.icon.setTag(appEntry.packageName);
        ImageView imageView = holder.icon;
        if (imageView != null) {
            new IconLoadTask(this, imageView).execute(appEntry);
        }
        holder.selected.setChecked(appEntry.enabled);
        TickerUtils.setTextOrHide(holder.name, appEntry.label);
        TickerUtils.setTextOrHide(holder.packageName, appEntry.packageName);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return this.enabled;
    }
}
