/*
 * Flips the enabled flag of the tapped AppEntry and asks the activity's adapter to redraw, so the
 * row's checkbox shows the new state. A null item or a missing adapter is tolerated: the flip or
 * the redraw is simply skipped.
 */
package app.ticker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meltara.notificationsticker.SelectApplications;

public final class ItemToggleListener implements AdapterView.OnItemClickListener {
    public final SelectApplications activity;

    public ItemToggleListener(SelectApplications selectApplications) {
        this.activity = selectApplications;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppEntry appEntry = (AppEntry) adapterView.getItemAtPosition(position);
        if (appEntry != null) {
            appEntry.enabled = !appEntry.enabled;
            BaseAdapter adapter = this.activity.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
