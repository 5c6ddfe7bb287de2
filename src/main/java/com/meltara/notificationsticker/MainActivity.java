package com.meltara.notificationsticker;

import android.app.Activity;
import android.content.Context;

public class MainActivity extends Activity
{
    public MainActivity context;
    public boolean needsRefresh;

    public void updateStatus() {}

    public void showFullVersionDialog(Context context) {}

    public void startPurchase() {}

    public static void updatePreview(Context context) {}
}
