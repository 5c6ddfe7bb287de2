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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        AppEntry appEntry = (AppEntry) adapterView.getItemAtPosition(i);
        if (appEntry != null) {
            SelectApplications selectApplications = this.activity;
            if (appEntry.enabled) {
                appEntry.enabled = false;
            } else {
                appEntry.enabled = true;
            }
            BaseAdapter adapter = selectApplications.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
