/*
 * Rebuilds the adapter's filter after each edit of the search text. filtered is filled with the
 * apps indexes of entries whose label or package name contains the query.
 */
package app.ticker;

import android.text.Editable;
import android.text.TextWatcher;

import com.meltara.notificationsticker.SelectApplications;

import java.util.Iterator;

public final class SearchTextWatcher implements TextWatcher {
    public final SelectApplications activity;

    public SearchTextWatcher(SelectApplications selectApplications) {
        this.activity = selectApplications;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        AppListAdapter appListAdapter = this.activity.adapter;
        String query = s.toString();
        // While the adapter is disabled, edits change nothing, and filter and filtered keep their
        // old contents.
        if (!appListAdapter.enabled) {
            return;
        }
        appListAdapter.filter = query;
        // Invalidating first makes the list drop its rows while filtered is being cleared and
        // refilled. notifyDataSetChanged then shows the new result.
        appListAdapter.notifyDataSetInvalidated();
        appListAdapter.filtered.clear();
        if (!TickerUtils.isEmpty(query)) {
            String lowerCase = query.toLowerCase();
            int i = 0;
            Iterator<AppEntry> iterator = appListAdapter.apps.iterator();
            while (iterator.hasNext()) {
                AppEntry value = iterator.next();
                // Labels are compared case-insensitively, but package names are compared as they
                // are against the lowercased query. For example, query "Mail" becomes "mail" and
                // matches label "Inbox Mail". i counts every entry, so it stays equal to the
                // entry's index in apps.
                if (value.label.toLowerCase().contains(lowerCase) || value.packageName.contains(lowerCase)) {
                    appListAdapter.filtered.add(Integer.valueOf(i));
                }
                i++;
            }
        }
        appListAdapter.notifyDataSetChanged();
    }
}
