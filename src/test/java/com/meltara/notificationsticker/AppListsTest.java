/*
 * Robolectric tests of the application picker: each test installs three labelled packages next to
 * the app itself, opens SelectApplications with a ';'-joined "PACKAGES" extra, waits for the
 * loader thread, and then lays the screen out. The tests check the row order and checkboxes, the
 * search filter over the filtered row positions, and the round trip from the Preferences click
 * through the picker's result back into TickerUtils.packages. Rows are read through the ListView,
 * so they reflect the adapter's current filter.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.ticker.AppEntry;
import app.ticker.InstalledAppsLoader;
import app.ticker.TickerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest
{
    /**
     * Registers one package with the shadow package manager, labelled through nonLocalizedLabel,
     * so that the loader finds it beside the app under test.
     */
    private static void install(Context app, String packageName, String label)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.labelRes = 1;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the screen with this intent and waits for the loader. */
    private static SelectApplications open(Intent intent) throws InterruptedException
    {
        Context app = RuntimeEnvironment.getApplication();
        // The labels differ in case ("apple" is lower case), so a sort that compared characters by
        // code would put "Zebra" before "apple".
        install(app, "org.zebra", "Zebra");
        install(app, "com.apple", "apple");
        install(app, "net.mango", "Mango");
        // create() only runs onCreate, which sends message 3 and so starts the InstalledAppsLoader
        // thread; the rest of the lifecycle waits until that thread has ended.
        ActivityController<SelectApplications> controller = Robolectric.buildActivity(SelectApplications.class, intent).create();
        // The loader fills the list on its own thread; the screen is laid out once it is done.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof InstalledAppsLoader)
                thread.join();
        controller.start().postCreate(null).resume().visible();
        // Running the main looper delivers the messages the loader posted at its end, which show
        // the search field and redraw the list.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen with the "PACKAGES" extra as PreferenceClickHandler fills it. */
    private static SelectApplications open(String packages) throws InterruptedException
    {
        return open(new Intent(RuntimeEnvironment.getApplication(), SelectApplications.class).putExtra("PACKAGES", packages));
    }

    /** Package names of the rows the list shows, in order. */
    private static List<String> shown(SelectApplications screen)
    {
        List<String> rows = new ArrayList<>();
        // getCount counts only the rows that pass the current search, so a filtered list yields
        // fewer names.
        for (int i = 0; i < screen.listView.getCount(); i++)
            rows.add(((AppEntry) screen.listView.getItemAtPosition(i)).packageName);
        return rows;
    }

    private static boolean checked(SelectApplications screen, int position)
    {
        // A fresh row, with no view to recycle, is bound from the entry's current state, so its
        // checkbox shows the selection as it is now.
        View row = screen.adapter.getView(position, null, screen.listView);
        return ((CheckBox) row.findViewById(R.id.isselected)).isChecked();
    }

    @Test
    public void chosenAppsComeBackForTheBar() throws InterruptedException
    {
        // The stored "packages" value is what the Preferences click turns into the picker's extra,
        // so net.mango starts out selected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("packages", "net.mango").commit();
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        preferences.clickHandler.onPreferenceClick(preferences.findPreference("selectapplications"));
        Intent started = shadowOf(preferences).getNextStartedActivityForResult().intent;
        SelectApplications screen = open(started);

        // The position is looked up by package name because selected rows sort first and the order
        // depends on the labels.
        screen.listView.performItemClick(null, shown(screen).indexOf("com.apple"), 0);
        screen.findViewById(R.id.addApps).performClick();
        assertTrue(screen.isFinishing());
        // Hands the picker's result to Preferences as the system would, which stores the new list
        // in TickerUtils.packages.
        shadowOf(preferences).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The show-only list the ticker filters by now holds the chosen apps.
        assertEquals("net.mango;com.apple", TickerUtils.packages);
        // containsPackage tests one name against the ';'-joined list.
        assertTrue(TickerUtils.containsPackage(TickerUtils.packages, "com.apple"));
        assertFalse(TickerUtils.containsPackage(TickerUtils.packages, "org.zebra"));
    }

    @Test
    public void listIsSortedByNameWithSelectedFirstAndChecked() throws InterruptedException
    {
        // Zebra and apple start selected, so they sort ahead of the rest.
        SelectApplications screen = open("org.zebra;com.apple");

        // Selected rows come first and each group is sorted by label ignoring case: "apple" before
        // "Zebra", then Mango and the app itself unselected.
        assertEquals(Arrays.asList("com.apple", "org.zebra", "net.mango", "com.meltara.notificationsticker"), shown(screen));
        assertTrue(checked(screen, 0));
        assertTrue(checked(screen, 1));
        assertFalse(checked(screen, 2));
        // The search field shows and the reading indicator hides only once the loader's messages
        // have run.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reading).getVisibility());
    }

    @Test
    public void searchFiltersByNameOrPackage() throws InterruptedException
    {
        // An empty extra selects nothing, so all four rows start unchecked.
        SelectApplications screen = open("");
        EditText search = screen.findViewById(R.id.search);

        // "MAN" matches Mango although the case differs, and no other row.
        search.setText("MAN");
        assertEquals(Arrays.asList("net.mango"), shown(screen));
        // A tap on a filtered row toggles that app, not the one at the same place in the full list.
        screen.listView.performItemClick(null, 0, 0);
        assertTrue(((AppEntry) screen.listView.getItemAtPosition(0)).enabled);

        search.setText("com.");
        // "com." matches two package names but no label, so the search covers package names as
        // well as labels.
        assertEquals(Arrays.asList("com.apple", "com.meltara.notificationsticker"), shown(screen));

        search.setText("");
        // Clearing the search brings back all four rows.
        assertEquals(4, screen.listView.getCount());
    }
}
