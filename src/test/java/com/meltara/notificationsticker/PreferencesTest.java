/*
 * Robolectric tests of the app settings screen, an android.preference list. They check that every
 * setting has a summary, that each click entry is wired, and that changes reach TickerUtils'
 * static fields. The helpers open the screen, click a row by key through the list adapter, and
 * answer the picker the click started for a result, so the tests follow the same path as a user.
 * The backup test serves a document tree from a temporary folder through TreeProvider and routes
 * the backup file's streams through the shadow content resolver. It writes the settings, changes
 * them, reads the backup back, and checks that the stored and loaded values return.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.ListAdapter;

import app.ticker.TickerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    /** The settings TickerUtils.loadSettings reads that the appearance screen leaves out. */
    static final String[] SETTINGS = { "language", "showappicon", "showappname", "showtitle", "showtime", "showtext",
            "showprogressbar", "ownappcolor", "bordernotificationcolor", "rtl", "repeat", "playerrepeat", "unlimitedscroll",
            "doublespeed", "onlyinportrait", "enableactions", "onlyerasable", "noinnodisturbmode", "usecarmode", "zoomlevel",
            "speedlevel", "backgroundcolorlight", "backgroundcolordark", "secondbackgroundcolorlight",
            "secondbackgroundcolordark", "bordercolorlight", "bordercolordark", "timecolor", "titlecolor", "infocolor",
            "appcolor", "progresscolornormal", "progresscolorhighlighted" };
    /** The entries PreferenceClickHandler handles. */
    static final String[] ENTRIES = { "selectapplications", "selectapplications2", "selectapplications3",
            "selectbluetoothdevices", "backupsave", "backupread", "checknotificationsaccess", "batterysavings",
            "overlaysettings", "smartlauncher", "save" };

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the backup test uses it as
     * the root of its document tree.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Opens the screen as MainActivity's appsettings button does. */
    static Preferences open()
    {
        // setup() brings the screen to resumed, so its preferences and click listeners are in
        // place before any lookup.
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /** Taps the row of the preference with this key in the screen's list. */
    static void click(Preferences preferences, String key)
    {
        // Idling first lets any pending list updates run, so the adapter reflects the current
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = preferences.getListView().getAdapter();
        // Every row whose key matches gets clicked, and items that are not Preference objects are
        // skipped; a key that matches nothing clicks nothing, so the test then fails on its later
        // asserts.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
                preferences.getListView().performItemClick(null, i, 0);
        }
        // Idling after the click runs its posted work, such as starting an activity for a result
        // or sending a broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen that the last click started for a result. */
    static void answer(Preferences preferences, Intent result)
    {
        // The last click must have started an activity for a result; if it started none, started
        // is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(preferences).getNextStartedActivityForResult();
        // receiveResult hands the result to the screen's onActivityResult with the request code of
        // the matching started intent, so the screen treats it as the answer to its own request.
        shadowOf(preferences).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stream of the file, for the content resolver to hand out. */
    @SuppressWarnings("unchecked")
    static <T> T stream(File file, boolean write)
    {
        try
        {
            // The write flag picks an output stream over an input stream, and the unchecked cast
            // lets one helper serve both suppliers; a mismatched T fails with ClassCastException
            // at the caller.
            return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
        }
        catch (FileNotFoundException e)
        {
            // The checked exception is wrapped because the supplier lambdas cannot throw it.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void opensWithEverySettingAndItsSummary()
    {
        Preferences preferences = open();

        // findPreference returns null for a missing key, so a key absent from the screen fails
        // here with a NullPointerException before the assert runs.
        for (String key : SETTINGS)
            assertFalse(key, TextUtils.isEmpty(preferences.findPreference(key).getSummary()));
        for (String key : ENTRIES)
            assertNotNull(key, preferences.findPreference(key));
        // Summaries show formatted values: zoomlevel appears as a percentage, and the language
        // default appears by its display name.
        assertEquals("130%", preferences.findPreference("zoomlevel").getSummary());
        assertEquals("Automatic", preferences.findPreference("language").getSummary());

        // the defaults are stored with the types loadSettings reads them with
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferences);
        // getInt and getBoolean throw ClassCastException when a value was stored under another
        // type, so these reads check the stored types as well as the values.
        assertEquals(120, prefs.getInt("speedlevel", 0));
        assertEquals(1, prefs.getInt("playerrepeat", 0));
        assertTrue(prefs.getBoolean("onlyerasable", false));
    }

    @Test
    public void aChangeReachesTheRunningBar()
    {
        // The service is created first so the change has a running bar to reach, and showTitle is
        // true as loaded.
        ServiceController<TickerService> service = Robolectric.buildService(TickerService.class).create();
        Preferences preferences = open();
        assertTrue(TickerUtils.showTitle);

        // Clicking the showtitle row toggles the stored value, and the test expects
        // TickerUtils.showTitle to follow at once, with no restart call.
        click(preferences, "showtitle");

        assertFalse(TickerUtils.showTitle);
        service.destroy();
    }

    @Test
    public void languageChangeReloadsTheScreen()
    {
        Preferences preferences = open();
        PreferenceScreen before = preferences.getPreferenceScreen();

        ((ListPreference) preferences.findPreference("language")).setValue("en");

        // A new screen object shows the screen was rebuilt, and the save entry's listener being
        // set again shows the click handlers were attached to the new screen.
        assertNotSame(before, preferences.getPreferenceScreen());
        assertEquals("en", TickerUtils.language);
        assertEquals("English", preferences.findPreference("language").getSummary());
        assertNotNull(preferences.findPreference("save").getOnPreferenceClickListener());
    }

    @Test
    public void appListsAndDevicesAreSavedAndStayAfterARestart()
    {
        Preferences preferences = open();

        click(preferences, "selectapplications");
        // The app picker answers with a PACKAGES extra of package names separated by semicolons,
        // and each of the three app lists keeps its own answer.
        answer(preferences, new Intent().putExtra("PACKAGES", "a.one;a.two"));
        click(preferences, "selectapplications2");
        answer(preferences, new Intent().putExtra("PACKAGES", "b.one"));
        click(preferences, "selectapplications3");
        answer(preferences, new Intent().putExtra("PACKAGES", "c.one"));
        click(preferences, "selectbluetoothdevices");
        // The Bluetooth picker answers with a VALUES list of strings rather than one joined
        // string.
        answer(preferences, new Intent().putExtra("VALUES", new ArrayList<>(Arrays.asList("00:11:22:33:44:55"))));

        // Saving a list sends the restartscroll broadcast, which TickerTest shows re-lays the
        // running bar with the saved settings.
        assertTrue(shadowOf(preferences.getApplication()).getBroadcastIntents().stream()
                   .anyMatch(intent -> "notificationsticker.restartscroll".equals(intent.getAction())));

        // The in-memory copies are cleared, so the asserts below can pass only if loadSettings
        // reads the values back from storage.
        TickerUtils.packages = TickerUtils.withoutPackages = TickerUtils.exceptionPackages = null;
        NLService.bluetoothDevices = null;
        TickerUtils.loadSettings(preferences, -1);

        assertEquals("a.one;a.two", TickerUtils.packages);
        assertEquals("b.one", TickerUtils.withoutPackages);
        assertEquals("c.one", TickerUtils.exceptionPackages);
        // The devices are loaded as a Set, so a single saved address equals a singleton set.
        assertEquals(Collections.singleton("00:11:22:33:44:55"), NLService.bluetoothDevices);
    }

    @Test
    public void aBackupWrittenAndReadBackRestoresChangedSettings() throws IOException
    {
        // TreeProvider reads its folder from a static field, so the field must be set before the
        // provider answers any query.
        TreeProvider.folder = temp.newFolder();
        // The provider is registered under the authority backup.tree, which the tree URI below
        // also names.
        Robolectric.buildContentProvider(TreeProvider.class).create("backup.tree");
        // root is the tree's document id; TreeProvider never reads it and lists the whole folder
        // for any children query.
        Uri treeUri = DocumentsContract.buildTreeDocumentUri("backup.tree", "root");
        Intent tree = new Intent().setData(treeUri);
        Preferences preferences = open();
        // The file's streams are served here: closing a stream of the provider's ParcelFileDescriptor
        // needs java.io opened to Robolectric on Java 17.
        File file = new File(TreeProvider.folder, "noticker.bak");
        Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, "noticker.bak");
        // These suppliers make the resolver open the local file for the backup document's URI, and
        // stream is called anew on each open, so the write and the later read each get their own
        // stream.
        shadowOf(preferences.getContentResolver()).registerOutputStreamSupplier(fileUri, () -> stream(file, true));
        shadowOf(preferences.getContentResolver()).registerInputStreamSupplier(fileUri, () -> stream(file, false));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferences);
        // One value of each stored type the backup must carry: an int, a boolean, a string and a
        // string set.
        prefs.edit().putInt("zoomlevel", 90).putBoolean("showtitle", false).putString("packages", "a.one;a.two")
                .putStringSet("carmodehf", new HashSet<>(Arrays.asList("00:11:22:33:44:55", "66:77:88:99:AA:BB"))).commit();

        click(preferences, "backupsave");
        // The save entry asks for a folder, and answering with the tree makes the screen create
        // and write noticker.bak in it through TreeProvider.
        answer(preferences, tree);
        // the light background was at its default when the backup was written
        prefs.edit().putInt("zoomlevel", 150).putBoolean("showtitle", true).remove("packages").remove("carmodehf")
                .putInt("backgroundcolorlight", 0xFF123456).commit();
        click(preferences, "backupread");
        // Reading answers with the same tree URI that saving used.
        answer(preferences, tree);

        assertTrue(file.length() > 0);
        assertEquals(90, prefs.getInt("zoomlevel", 0));
        assertFalse(prefs.getBoolean("showtitle", true));
        // Reading also refreshes the in-memory settings: packages and carmodehf were removed after
        // the save, so their return can only come from the file.
        assertEquals("a.one;a.two", TickerUtils.packages);
        assertEquals(new HashSet<>(Arrays.asList("00:11:22:33:44:55", "66:77:88:99:AA:BB")), NLService.bluetoothDevices);
        // The colour changed to 0xFF123456 after the save is set back by the read, so the read
        // replaces values that were changed, not only values that were missing.
        assertEquals(preferences.getColor(R.color.background_light), TickerUtils.backgroundColorLight);
    }

    @Test
    public void formatValueLeavesOtherKeysAsTheyAre()
    {
        Preferences preferences = open();

        // Keys with no special format come back unchanged, and a null value formats as an empty
        // string even for zoomlevel, whose other values show as percentages.
        assertEquals("3", TickerUtils.formatValue(preferences, "repeat", "3"));
        assertEquals("", TickerUtils.formatValue(preferences, "zoomlevel", null));
    }

    @Test
    public void everySettingButTheLanguageRestartsTheTicker()
    {
        Preferences preferences = open();

        for (String key : SETTINGS)
        {
            // The expected value is true for every key except language: each other setting must
            // sit in tickerKeys or layoutKeys, while language, which reloads the screen instead,
            // must be in neither.
            assertEquals(key, !key.equals("language"),
                         Preferences.containsKey(preferences.tickerKeys, key) || Preferences.containsKey(preferences.layoutKeys, key));
        }
    }

    /** A document tree over one folder, each file a document named by its id. */
    public static class TreeProvider extends ContentProvider
    {
        /**
         * Set by the test before the provider is created, and shared by every instance.
         */
        static File folder;

        @Override
        public boolean onCreate()
        {
            // Returning true tells the platform the provider loaded; it has nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // The cursor takes the caller's projection as its columns, and each row fills only the
            // first column, so a name appears under whichever column the caller asked for first,
            // such as the document id.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A children query lists each file in the folder, and any other query returns the
            // single document named in the URI.
            if (uri.getPath().endsWith("/children"))
            {
                for (String name : folder.list())
                    cursor.addRow(new Object[] { name });
            }
            else
                cursor.addRow(new Object[] { DocumentsContract.getDocumentId(uri) });
            return cursor;
        }

        /**
         * The method name is never checked: every call is treated as creating a document.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            // createDocument: the new document is an empty file of that name
            String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            try
            {
                // createNewFile leaves an existing file untouched, so saving again reuses the same
                // file.
                new File(folder, name).createNewFile();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            Bundle out = new Bundle();
            // The new URI is built under the tree URI passed in, with the file name as its
            // document id, and it matches the URI the test registered streams for.
            out.putParcelable(DocumentsContract.EXTRA_URI,
                              DocumentsContract.buildDocumentUriUsingTree((Uri) extras.getParcelable(DocumentsContract.EXTRA_URI), name));
            return out;
        }

        /**
         * The backup path never uses the remaining methods, so they return empty answers.
         */
        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }
}
