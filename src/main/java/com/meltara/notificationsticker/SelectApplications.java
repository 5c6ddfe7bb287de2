package com.meltara.notificationsticker;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import app.ticker.AppEntry;
import app.ticker.AppListAdapter;
import app.ticker.MessageHandler;

import java.util.ArrayList;

public class SelectApplications extends Activity
{
    public ArrayList<AppEntry> apps;
    public String selectedPackages;
    public MessageHandler handler;
    public AppListAdapter adapter;
    public ListView listView;
    public View contentView;
}
