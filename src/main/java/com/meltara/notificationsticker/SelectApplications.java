package com.meltara.notificationsticker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import app.ticker.ActionClickListener;
import app.ticker.AppEntry;
import app.ticker.AppListAdapter;
import app.ticker.ItemToggleListener;
import app.ticker.MessageHandler;
import app.ticker.TickerUtils;

import java.util.ArrayList;

/**
 * Lists the installed applications. Packages in the caller's "PACKAGES" extra (joined with ';')
 * start out selected; the addApps button returns the selection under the same extra.
 */
public class SelectApplications extends Activity
{
    public ArrayList<AppEntry> apps;
    public String selectedPackages;
    public MessageHandler handler;
    public AppListAdapter adapter;
    public ListView listView;
    public View contentView;

    @Override
    public final void onCreate(Bundle icicle)
    {
        // Window features must be requested before any content is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(icicle);

        setTheme(TickerUtils.isDarkMode(this) ? R.style.PopupWindow_Dark : R.style.PopupWindow_Light);

        selectedPackages = getIntent().getStringExtra("PACKAGES");

        apps = new ArrayList<>();

        handler = new MessageHandler(this);

        LayoutInflater inflater =
                (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        contentView =
                inflater.inflate(R.layout.window_selectapplications, null);

        listView = (ListView) contentView.findViewById(R.id.mylistview);

        adapter = new AppListAdapter();
        adapter.activity = this;
        adapter.apps = apps;
        adapter.filtered = new ArrayList<Integer>();
        adapter.inflater = inflater;
        adapter.layoutResId = R.layout.item_selectapplications;

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemToggleListener(this));

        setContentView(contentView);

        TickerUtils.setClickListeners(contentView, new int[]{ R.id.addApps }, new ActionClickListener(3, this), null);

        // Message 3 shows the reading indicator and loads the apps on an InstalledAppsLoader
        // thread, which ends with messages 2 (show the search field) and 1 (redraw).
        handler.sendEmptyMessage(3);
    }
}
