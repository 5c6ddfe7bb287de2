package app.ticker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.notificationsticker.NLService;
import com.meltara.notificationsticker.Preferences;
import com.meltara.notificationsticker.R;
import com.meltara.notificationsticker.TickerService;

import connection.ServiceConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * Utility class with static methods for common operations (preference loading,
 * drawing helpers, string formatting, etc.).
 */
public abstract class TickerUtils {
    public static final String autoLanguage = "auto";

    public static boolean movingBackground;
    public static boolean expandEffect;
    public static int speed;
    public static boolean rtl;
    public static boolean enabled;
    public static boolean showAppIcon;
    public static boolean showAppName;
    public static boolean showTitle;
    public static boolean useCarMode;
    public static int zoomLevel;
    public static int speedLevel;
    public static int iconSize;
    public static int characterSpacing;
    public static String packages;

    public static String exceptionPackages;
    public static String withoutPackages;

    public static boolean doubleSpeed;
    public static boolean enableActions;
    public static boolean onlyErasable;
    public static boolean ownAppColor;
    public static boolean showTime;
    public static int distance;
    public static int leftOffset;
    public static int repeatCount;
    public static int playerRepeatCount;
    public static boolean noInnoDisturbMode;


    public static boolean unlimitedScroll;
    public static boolean showProgressBar;
    public static boolean borderNotificationColor;
    public static String progressColorNormal;
    public static String progressColorHighlighted;

    // View geometry / theme colours (loaded from colors.xml defaults or
    // overridden by the user in Settings).
    public static int height;
    public static int textHeight;
    public static int width;
    public static int roundBorder;
    public static int border;
    public static int rotation;
    public static int outlineSize;
    public static boolean transparentEdges;
    public static boolean onlyInPortrait;

    public static int backgroundColorLight;
    public static int backgroundColorDark;
    public static int secondBackgroundColorLight;
    public static int secondBackgroundColorDark;
    public static int borderColorDark;
    public static int borderColorLight;
    public static String timeColor;
    public static String titleColor;
    public static String textColor;
    public static String appColor;

    // Key arrays used by formatValue() to decide which SharedPreference keys
    // hold raw int values that need localized unit formatting (e.g. "50%").
    public static final String[] formatKeys = { "texttransparency", "effectlimit", "slidelauncherheight", "swipebegin", "sltransparency",
                    "toucharea", "sidetouchareaheight", "sidetouchareawidth", "zoomlevel", "speedlevel", };
    /**
     * formatResIds is matched to formatKeys by index, so both arrays must keep the same order and
     * length.
     */
    public static final int[] formatResIds = { R.string.prefspercents, R.string.prefspercents, R.string.prefspercents,
                    R.string.prefspercents, R.string.prefspercents, R.string.prefsdp, R.string.prefspercents, R.string.prefspixels,
                    R.string.prefspercents, R.string.prefspercents, };

    public static boolean showText;
    public static boolean darkMode = false;
    public static int notificationVersion = 0;

    public static String language;


    // Connection state used by startConnection().
    public static boolean connectionStarted;
    public static boolean busy;
    public static boolean restartFlag = false;
    public static long pendingTimestamp = 0;

    /**
     * The order of entries is their priority in getExtraString: the big title is preferred over
     * the plain title.
     */
    public static final String[] titleKeys = { "android.title.big", "android.title", };
    public static final String[] textKeys = { "android.infoText" };

    /** Maximum length of a notification text we display. */
    public static final int MAX_TICKER_LENGTH = 256;

    /**
     * Formats a value based on its SharedPreference key to produce the correct
     * localized display string (e.g. key "zoomlevel" + value "50" -> "50%").
     *
     * @param  key    SharedPreference key.
     * @param  value  Raw integer value as a string.
     * @return        Localized, formatted display string.
     */
    public static String formatValue(Preferences preferences, String key, String value) {
        // A null value gives an empty string, not the unit-formatted text.
        if (value == null) {
            return "";
        }
        // Any key not in the list is returned unformatted.
        for (int i = 0; i < TickerUtils.formatKeys.length; i++) {
            if (TickerUtils.formatKeys[i].compareTo(key) == 0) {
                int id = TickerUtils.formatResIds[i];
                return String.format(preferences.getResources().getString(id), value);
            }
        }
        return value;
    }

    /**
     * @return The given time as "H:mm" (24h) or "h:mm a" (12h), prefixed by "Yesterday" if applicable,
     *         a short date for older times, or null if time is not positive.
     */
    public static String formatTime(TickerService tickerService, long time) {
        if (time <= 0)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat formatter = null;

        String pattern = android.text.format.DateFormat.is24HourFormat(tickerService) ? "H:mm" : "h:mm a";

        // The year and the day of the year are compared. Times that are neither today nor the day
        // before fall through to the "EE d.MM" short date.
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            // The localized word is put in single quotes so SimpleDateFormat prints it literally
            // and does not read its letters as pattern symbols.
            formatter = new SimpleDateFormat("'" + getStringRes(tickerService, R.string.yesterday) + "'" + pattern, Locale.getDefault());
        }
        if (formatter == null) {
            formatter = new SimpleDateFormat("EE d.MM", Locale.getDefault());
        }
        return formatter.format(calendar.getTime());
    }

    public static String getStringRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static boolean isDarkMode(Context context) {
        // This tests the night bit without UI_MODE_NIGHT_MASK. The result is the same because
        // UI_MODE_NIGHT_NO (0x10) and UI_MODE_NIGHT_UNDEFINED (0) do not share the YES bit (0x20).
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
    }

    public static boolean isEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    public static boolean containsPackage(String packages, String packagename) {
        if (packages == null || packages.length() == 0) {
            return false;
        }
        if (packagename == null || packagename.length() == 0) {
            return false;
        }
        // Entries are compared exactly and are not trimmed. "a;b" contains "b", but "a; b" does
        // not.
        String[] packagelist = packages.split("[;]");
        for (String estr : packagelist) {
            if (packagename.equals(estr)) {
                return true;
            }
        }
        return false;
    }

    /** Truncate a notification text to the maximum display length. */
    public static String truncate(String text) {
        // The result can be up to 259 characters: 256 kept plus "...". A null text is passed
        // through as null.
        if (text != null && text.length() > MAX_TICKER_LENGTH) {
            return text.substring(0, MAX_TICKER_LENGTH) + "...";
        }
        return text;
    }

    /**
     * Loads all user preferences from SharedPreferences into the static fields
     * of TickerUtils.
     *
     * @param context Application or service context.
     * @param orientation Selects the per-orientation preference keys: 2 uses the
     *        "-landscape" keys, -1 decides from the current screen size, anything
     *        else uses the default keys.
     */
    public static void loadSettings(ContextWrapper context, int orientation) {
        // All values below are written to static fields shared by every caller, so a later call
        // with another orientation replaces the values of an earlier one.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean firstrun = pref.getBoolean("firstrun", true);

        // Keys built with this suffix are stored per orientation. Keys without it, such as
        // "outlinesize" or "transparentedges", are shared by both orientations.
        String orientationString = TickerUtils.getOrientationSuffix(orientation);
        TickerUtils.darkMode = isDarkMode(context);

        TickerUtils.notificationVersion = pref.getInt("notificationversion", 0);
        TickerUtils.language = pref.getString("language", TickerUtils.autoLanguage);

        Set<String> set = pref.getStringSet("carmodehf", null);
        NLService.bluetoothDevices = set;

        TickerUtils.speed = pref.getInt("speed" + orientationString, 6);
        TickerUtils.distance = pref.getInt("distance" + orientationString, 15);
        TickerUtils.noInnoDisturbMode = pref.getBoolean("noinnodisturbmode", false);
        TickerUtils.leftOffset = pref.getInt("leftoffset" + orientationString, 128);

        TickerUtils.enableActions = pref.getBoolean("enableactions", false);
        TickerUtils.showTime = pref.getBoolean("showtime", true);
        TickerUtils.rtl = pref.getBoolean("rtl", false);
        TickerUtils.ownAppColor = pref.getBoolean("ownappcolor", false);
        TickerUtils.onlyErasable = pref.getBoolean("onlyerasable", true);

        TickerUtils.packages = pref.getString("packages", null);

        TickerUtils.withoutPackages = pref.getString("withoutpackages", null);
        TickerUtils.exceptionPackages = pref.getString("exceptionpackages", null);

        TickerUtils.movingBackground = pref.getBoolean("movingbackground", true);
        TickerUtils.expandEffect = pref.getBoolean("expandeffect", true);
        TickerUtils.showAppName = pref.getBoolean("showappname", true);
        TickerUtils.showAppIcon = pref.getBoolean("showappicon", true);
        TickerUtils.showTitle = pref.getBoolean("showtitle", true);
        TickerUtils.useCarMode = pref.getBoolean("usecarmode", false);

        TickerUtils.zoomLevel = pref.getInt("zoomlevel", 130);
        TickerUtils.speedLevel = pref.getInt("speedlevel", 120);

        TickerUtils.showProgressBar = pref.getBoolean("showprogressbar", true);
        TickerUtils.borderNotificationColor = pref.getBoolean("bordernotificationcolor", true);

        TickerUtils.repeatCount = pref.getInt("repeat", 1);
        TickerUtils.playerRepeatCount = pref.getInt("playerrepeat", 1);
        TickerUtils.doubleSpeed = pref.getBoolean("doublespeed", false);


        // The full set of settings is always loaded; the fixed defaults below are never used.
        if (true) {
            TickerUtils.timeColor = pref.getString("timecolor", context.getResources().getString(R.string.timecolors));
            TickerUtils.titleColor = pref.getString("titlecolor", context.getResources().getString(R.string.titlecolors));
            TickerUtils.textColor = pref.getString("infocolor", context.getResources().getString(R.string.textcolors));
            TickerUtils.appColor = pref.getString("appcolor", context.getResources().getString(R.string.appcolors));

            TickerUtils.height = pref.getInt("height" + orientationString, 40);
            // Heights below 20 are raised to 20 whatever value is stored.
            if (TickerUtils.height < 20) TickerUtils.height = 20;
            TickerUtils.textHeight = pref.getInt("textheight" + orientationString, 65);
            TickerUtils.iconSize = pref.getInt("iconsize" + orientationString, 0);
            TickerUtils.characterSpacing = pref.getInt("characterspacing" + orientationString, 5);
            TickerUtils.width = pref.getInt("width" + orientationString, 80);
            TickerUtils.roundBorder = pref.getInt("roundborder" + orientationString, 50);
            TickerUtils.border = pref.getInt("border" + orientationString, 10);

            TickerUtils.outlineSize = pref.getInt("outlinesize", 55);

            TickerUtils.backgroundColorLight = pref.getInt("backgroundcolorlight", context.getResources().getColor(R.color.background_light));
            TickerUtils.backgroundColorDark = pref.getInt("backgroundcolordark", context.getResources().getColor(R.color.background_dark));
            TickerUtils.secondBackgroundColorLight = pref.getInt("secondbackgroundcolorlight", context.getResources().getColor(R.color.background_second_light));
            TickerUtils.secondBackgroundColorDark = pref.getInt("secondbackgroundcolordark", context.getResources().getColor(R.color.background_second_dark));
            TickerUtils.borderColorDark = pref.getInt("bordercolordark", context.getResources().getColor(R.color.color_border_dark));
            TickerUtils.borderColorLight = pref.getInt("bordercolorlight", context.getResources().getColor(R.color.color_border_light));

            TickerUtils.progressColorNormal = pref.getString("progresscolornormal", context.getResources().getString(R.string.valuecolornormal));
            TickerUtils.progressColorHighlighted = pref.getString("progresscolorhighlighted", context.getResources().getString(R.string.valuecolorhighlighted));

            TickerUtils.showText = pref.getBoolean("showtext", true);
            TickerUtils.transparentEdges = pref.getBoolean("transparentedges", false);             TickerUtils.unlimitedScroll = pref.getBoolean("unlimitedscroll", false);
            TickerUtils.onlyInPortrait = pref.getBoolean("onlyinportrait", false);
            TickerUtils.rotation = pref.getInt("rotation" + orientationString, 0);
        } else {
            TickerUtils.zoomLevel = 130;
            TickerUtils.speedLevel = 120;
            TickerUtils.showAppIcon = true;
            TickerUtils.showAppName = true;
            TickerUtils.showTitle = true;
            TickerUtils.transparentEdges = false;
            TickerUtils.unlimitedScroll = false;

            TickerUtils.height = 40;
            TickerUtils.textHeight = 65;
            TickerUtils.width = 80;
            TickerUtils.iconSize = 0;
            TickerUtils.characterSpacing = 5;
            TickerUtils.roundBorder = 50;
            TickerUtils.border = 10;
            TickerUtils.rotation = 0;
            TickerUtils.onlyInPortrait = false;

            TickerUtils.showText = true;
            TickerUtils.outlineSize = 55;

            TickerUtils.backgroundColorLight = context.getResources().getColor(R.color.background_light);
            TickerUtils.backgroundColorDark = context.getResources().getColor(R.color.background_dark);
            TickerUtils.secondBackgroundColorLight = context.getResources().getColor(R.color.background_second_light);
            TickerUtils.secondBackgroundColorDark = context.getResources().getColor(R.color.background_second_dark);
            TickerUtils.borderColorDark = context.getResources().getColor(R.color.color_border_dark);
            TickerUtils.borderColorLight = context.getResources().getColor(R.color.color_border_light);


            TickerUtils.timeColor = context.getResources().getString(R.string.timecolors);
            TickerUtils.titleColor = context.getResources().getString(R.string.titlecolors);
            TickerUtils.textColor = context.getResources().getString(R.string.textcolors);
            TickerUtils.appColor = context.getResources().getString(R.string.appcolors);

            TickerUtils.progressColorNormal = context.getResources().getString(R.string.valuecolornormal);
            TickerUtils.progressColorHighlighted = context.getResources().getString(R.string.valuecolorhighlighted);


        }
    }


    public static void startTickerService(Context context) {
        if (!TickerService.running) {
            boolean success = false;
            try {
                Intent s = new Intent(context, TickerService.class);
                // From API 26 the service is started through ChannelHelper.startForegroundService.
                // Nothing is started when the service is already running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ChannelHelper.startForegroundService(context, s);
                } else {
                    context.startService(s);
                }
                success = true;
            } catch (Exception e) {
            }
            // Any exception from starting the service is only reported by this toast and not
            // rethrown.
            if (!success) {
                Toast.makeText(context, "Error start of service!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Persists the current state of all static preference fields back to
     * SharedPreferences.
     *
     * @param orientation  Orientation selector as in loadSettings() (use -1 to only
     *                     save the top-level fields such as packages, notificationversion, carmodehf).
     */
    public static void saveSettings(Context context, int orientation) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("firstrun", false);

        editor.putString("packages", TickerUtils.packages);

        editor.putString("withoutpackages", TickerUtils.withoutPackages);

        editor.putString("exceptionpackages", TickerUtils.exceptionPackages);
        // A version of 0, or a null car-mode set, leaves any value already stored in place instead
        // of overwriting it.
        if (TickerUtils.notificationVersion != 0) {
            editor.putInt("notificationversion", TickerUtils.notificationVersion);
        }
        if (NLService.bluetoothDevices != null) {
            editor.putStringSet("carmodehf", NLService.bluetoothDevices);
        }

        // With -1 only the top-level keys are written. Orientation-specific values stay as they
        // were stored.
        if (orientation != -1) {
            String orientationString = TickerUtils.getOrientationSuffix(orientation);

            editor.putInt("speed" + orientationString, TickerUtils.speed);
            editor.putInt("distance" + orientationString, TickerUtils.distance);
            editor.putInt("leftoffset" + orientationString, TickerUtils.leftOffset);

            editor.putBoolean("movingbackground", TickerUtils.movingBackground);
            editor.putBoolean("expandeffect", TickerUtils.expandEffect);



            // Always true: the full set of settings is always saved.
            if (true) {
                editor.putInt("border" + orientationString, TickerUtils.border);
                editor.putInt("textheight" + orientationString, TickerUtils.textHeight);
                editor.putInt("height" + orientationString, TickerUtils.height);
                editor.putInt("width" + orientationString, TickerUtils.width);
                editor.putInt("roundborder" + orientationString, TickerUtils.roundBorder);
                editor.putInt("outlinesize", TickerUtils.outlineSize);
                editor.putInt("iconsize" + orientationString, TickerUtils.iconSize);
                editor.putInt("characterspacing" + orientationString, TickerUtils.characterSpacing);
                editor.putBoolean("transparentedges", TickerUtils.transparentEdges);

                editor.putInt("rotation" + orientationString, TickerUtils.rotation);
            }
        }

        // commit() writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    public static void setClickListeners(View rootView, int[] ids, View.OnClickListener listener, EmptyLongClickListener longClickListener) {
        if (rootView != null) {
            for (int ii = 0; ii < ids.length; ii++) {
                final View view = rootView.findViewById(ids[ii]);
                if (view != null) {
                    if (listener != null) {
                        view.setOnClickListener(listener);
                    }
                    if (longClickListener != null) {
                        view.setOnLongClickListener(longClickListener);
                    }
                }
            }
        }
    }

    public static void setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        // GONE, unlike INVISIBLE, also removes the view's space from the layout.
        if (text == null || text.length() <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void setVisibilityOf(View rootView, int viewId, int[] ids, int visibility) {
        if (rootView == null) {
            return;
        }
        // When ids is given, viewId is ignored. A viewId of -1 applies the visibility to
        // rootView itself.
        if (ids != null) {
            for (int ii = 0; ii < ids.length; ii++) {
                View view = rootView.findViewById(ids[ii]);
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        } else {
            if (viewId != -1)
                rootView = rootView.findViewById(viewId);
            if (rootView != null)
                rootView.setVisibility(visibility);
        }
    }

    public static void sendRestartScroll(ContextWrapper context) {
        Intent intent = new Intent("notificationsticker.restartscroll");
        context.sendBroadcast(intent);
    }

    public static void sendUpdateOverlayBroadcast(ContextWrapper context) {
        Intent intent = new Intent("notificationsticker.updateoverlaywindow");
        context.sendBroadcast(intent);
    }

    public static void registerReceiver(ContextWrapper context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 registration goes through ChannelHelper instead of calling registerReceiver
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ChannelHelper.registerWrapperReceiver(context, receiver, filter);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void ensureNotificationChannel(TickerService tickerService, NotificationManager notificationManager, String id, int res) {
        // An existing channel is left as it is, so the disabled vibration, sound and lights apply
        // only when the channel is first created.
        if (notificationManager.getNotificationChannel(id) == null) {
            NotificationChannel channel = ChannelHelper.createNamedChannel(id, tickerService.getResources().getString(res));
            ChannelHelper.disableVibration(channel);
            ChannelHelper.disableSound(channel);
            ChannelHelper.disableLights(channel);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static IntentFilter createIntentFilter(String[] actions) {
        IntentFilter filter = new IntentFilter();
        // Actions are added in array order. An empty array gives a filter that matches no
        // broadcast.
        for (int kk = 0; kk < actions.length; kk++) {
            filter.addAction(actions[kk]);
        }
        return filter;
    }


    /**
     * Returns the orientation suffix to append to SharedPreference keys.
     * 2 returns "-landscape"; -1 returns "-landscape" when the known screen
     * size is wider than high; anything else returns an empty string.
     */
    public static String getOrientationSuffix(int orientation) {
        boolean portrait;
        portrait = orientation != 2;
        // With -1 and no known screen size yet, the default keys are used. For a 2400x1080 screen
        // size the result is "-landscape".
        if (orientation == -1 && TickerService.screenSize != null) {
            portrait = TickerService.screenSize.x <= TickerService.screenSize.y;
        }
        return portrait ? "" : "-landscape";
    }


    /**
     * Limits the brightness (HSV value) of a colour: at least 0.7 if light is
     * set, at most 0.6 otherwise.
     */
    public static int clampBrightness(int color, boolean light) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For example, a colour with value 0.5 becomes 0.7 when light is set and stays 0.5
        // otherwise. Hue and saturation are kept.
        if (light && hsv[2] < 0.7F) {
            hsv[2] = 0.7F;
        }
        if (!light && hsv[2] > 0.6F) {
            hsv[2] = 0.6F;
        }
        return Color.HSVToColor(hsv);
    }

    public static void rotatePoint(float angle, Point point) {
        float sin = (float) Math.sin(Math.toRadians(angle));
        float cos = (float) Math.cos(Math.toRadians(angle));

        // The rotation is around the origin (0,0) and the result is rounded to whole pixels. For
        // example, (10,0) at 90 degrees gives (0,10). Rounding happens on every call, so repeated
        // small rotations drift.
        float x = point.x * cos - point.y * sin;
        float y = point.x * sin + point.y * cos;

        point.x = Math.round(x);
        point.y = Math.round(y);
    }

    /**
     * Saves pending state if needed and starts the service connection once.
     */
    public static void startConnection(ContextWrapper context) {
        if (connectionStarted) {
            return;
        }
        // A pending timestamp is consumed here: it sets restartFlag and saves only the top-level
        // settings before the connection starts.
        if (pendingTimestamp > 0L) {
            restartFlag = true;
            pendingTimestamp = 0L;
            saveSettings(context, -1);
        }
        ComponentFactory listener = new ComponentFactory(0);
        ServiceConnector connector = new ServiceConnector(context, listener);
        // The flag is set before connect(), so any later call returns at the top even while the
        // connection is still being set up.
        connectionStarted = true;
        connector.connect(new BillingHelper(0, connector, context));
    }

    /**
     * Looks for the file "noticker.bak" in the given document tree and creates
     * it if it is missing.
     *
     * @return The backup file, or null if the tree is null or the file could not be created.
     */
    public static BillingHelper findBackupFile(Preferences preferences, Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        Uri dirUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        ContentResolver resolver = preferences.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(dirUri, DocumentsContract.getDocumentId(dirUri));
        ArrayList<Uri> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null cursor throws inside the try and is logged like any failed query. That leaves
            // the list empty, so the code goes on to try creating the file.
            cursor = resolver.query(childrenUri, new String[]{"document_id"}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(DocumentsContract.buildDocumentUriUsingTree(dirUri, cursor.getString(0)));
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri[] uris = list.toArray(new Uri[list.size()]);
        BillingHelper[] files = new BillingHelper[uris.length];
        for (int ii = 0; ii < uris.length; ii++) {
            files[ii] = new BillingHelper(1, preferences, uris[ii]);
        }
        BillingHelper backup = null;
        for (BillingHelper file : files) {
            Uri fileUri = (Uri) file.secondary;
            ContentResolver fileResolver = ((Preferences) file.primary).getContentResolver();
            String name = null;
            Cursor nameCursor = null;
            try {
                nameCursor = fileResolver.query(fileUri, new String[]{"_display_name"}, null, null, null);
                if (nameCursor.moveToFirst() && !nameCursor.isNull(0)) {
                    name = nameCursor.getString(0);
                }
            } catch (Exception e) {
                Log.w("DocumentFile", "Failed query: " + e);
            } finally {
                if (nameCursor != null) {
                    nameCursor.close();
                }
            }
            // Children are matched by exact display name. The first match wins and the remaining
            // children are not queried.
            if ("noticker.bak".equals(name)) {
                backup = file;
                break;
            }
        }
        if (backup == null) {
            Uri created = null;
            try {
                // If creation throws or returns null, the method returns null.
                created = DocumentsContract.createDocument(preferences.getContentResolver(), dirUri, "text/bak",
                        "noticker.bak");
            } catch (Exception e) {
            }
            backup = created != null ? new BillingHelper(1, preferences, created) : null;
        }
        return backup;
    }

    /**
     * Returns the trimmed text of the first notification extra found under the
     * given keys, or "" (if emptyIfMissing) or null when none is set.
     */
    public static String getExtraString(Notification notification, String[] keys, boolean emptyIfMissing) {
        String value = null;
        for (int ii = 0; ii < keys.length; ii++) {
            // Bundle.getString returns null when the stored value is a CharSequence that is not a
            // String, such as styled text. The getCharSequence fallback catches those values.
            value = notification.extras.getString(keys[ii]);
            if (value == null) {
                CharSequence charSequence = notification.extras.getCharSequence(keys[ii]);
                if (charSequence != null) {
                    value = charSequence.toString();
                }
            }
            // Keys are tried in array order and the first non-null value wins, even if it trims to
            // "". That empty result is returned and no later key is tried.
            if (value != null) {
                return value.trim();
            }
        }
        if (value == null && emptyIfMissing) {
            return "";
        }
        return value;
    }

    /**
     * Moves each RGB channel of the target colour that differs from the
     * current colour one step towards the current value. The alpha channel
     * is dropped.
     *
     * @param  currentColor  Current colour value (ARGB).
     * @param  targetColor   Target colour value (ARGB).
     * @return               Resulting colour value (RGB).
     */
    public static int stepColorToward(int currentColor, int targetColor) {
        // Each channel is masked in place and never shifted, so a green step is 256 and a red step
        // 65536. The result lies one step from the target towards the current value, e.g. current
        // blue 0x80 and target 0x40 give 0x41. A channel that already matches keeps the target
        // value.
        int blue = currentColor & 0x000000FF;
        int targetBlue = targetColor & 0x000000FF;
        if (blue != targetBlue) {
            if (blue > targetBlue) {
                blue = targetBlue + 1;
            } else {
                blue = targetBlue - 1;
            }
        }

        int green = currentColor & 0x0000FF00;
        int targetGreen = targetColor & 0x0000FF00;
        if (green != targetGreen) {
            if (green > targetGreen) {
                // The step always points towards the current channel value, which lies in 0..255,
                // so adding or subtracting 256 cannot carry into or borrow from the red or blue
                // bits.
                green = targetGreen + 256;
            } else {
                green = targetGreen - 256;
            }
        }
        int blueGreen = blue | green;

        int red = currentColor & 0x00FF0000;
        int targetRed = targetColor & 0x00FF0000;
        if (red != targetRed) {
            if (red > targetRed) {
                red = targetRed + 65536;
            } else {
                red = targetRed - 65536;
            }
        }
        // Alpha is never set here, so the result always has alpha 0.
        return red | blueGreen;
    }

    /**
     * Applies the current user's preferred language (or system default if "auto")
     * to the given context's configuration.
     */
    public static void applyLocale(ContextWrapper context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        // language must already be loaded by loadSettings. If it is still null, compareTo throws.
        if (TickerUtils.language.compareTo(TickerUtils.autoLanguage) == 0) {
            conf.locale = Locale.getDefault();
        } else {
            conf.locale = new Locale(TickerUtils.language);
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Converts a packed ARGB colour (alpha in bits 24-31, R in 16-23, G in
     * 8-15, B in 0-7) to a "#AARRGGBB" hex string suitable for use with
     * Color.parseColor().
     */
    public static String colorToHex(int color) {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        // Integer.toHexString drops leading zeros and uses lower case. Padding keeps exactly two
        // digits per channel, e.g. alpha 0x0A gives "0a", not "a".
        if (alpha.length() == 1) {
            alpha = "0" + alpha;
        }
        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }

        return "#" + alpha + red + green + blue;
    }

    /**
     * Reuses scratch if it has the requested size, otherwise recycles it and creates
     * a new ARGB_8888 Bitmap, then clears it and fills it with the given paint.
     * Returns null if a new bitmap cannot be allocated (OOM caught silently).
     */
    public static Bitmap createFilledBitmap(Bitmap scratch, int width, int height, Paint paint) {
        // The caller must keep the returned bitmap rather than the one passed in, because a
        // wrongly sized scratch is recycled here. If allocation then fails, null is returned and
        // the old scratch is already recycled.
        if (scratch != null && (scratch.getWidth() != width || scratch.getHeight() != height)) {
            scratch.recycle();
            scratch = null;
        }
        if (scratch == null) {
            try {
                scratch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return scratch;
            }
        }
        Canvas bitmapCanvas = new Canvas(scratch);
        // Clearing first means a paint with partial alpha is drawn over transparent pixels, not
        // over the previous contents.
        scratch.eraseColor(Color.TRANSPARENT);
        Rect rect = new Rect(0, 0, width, height);
        bitmapCanvas.drawRect(rect, paint);
        return scratch;
    }

    /** Converts dp to pixels for the context's display density. */
    public static int dpToPx(Context context, int dp) {
        // 160 dpi is the baseline density: at 480 dpi, 10 dp gives 30 px.
        return Math.round(context.getResources().getDisplayMetrics().densityDpi / 160.0F * dp);
    }

    /**
     * Draws a rounded rectangle border using line segments and arcs. The
     * bits of showCorners select which corner arcs and which of the top and
     * bottom edges are drawn; the left and right edges are always drawn.
     */
    public static void drawRoundedBorder(Canvas canvas, RectF rect, Paint paint, int topLeftRound, int topRightRound,
                    int bottomLeftRound, int bottomRightRound, int showCorners) {
        RectF rightTopRound = new RectF();
        RectF rightBottomRound = new RectF();
        RectF leftBottomRound = new RectF();
        RectF leftTopRound = new RectF();

        // Each arc is drawn in a square twice its radius wide. The straight edges stop where those
        // arcs begin.
        rightTopRound.set(rect.right - 2 * topRightRound, rect.top, rect.right, rect.top + 2 * topRightRound);
        rightBottomRound.set(rect.right - 2 * bottomRightRound, rect.bottom - 2 * bottomRightRound, rect.right, rect.bottom);

        leftBottomRound.set(rect.left, rect.bottom - 2 * bottomLeftRound, rect.left + 2 * bottomLeftRound, rect.bottom);
        leftTopRound.set(rect.left, rect.top, rect.left + 2 * topLeftRound, rect.top + 2 * topLeftRound);

        // This changes the caller's paint, and it stays in STROKE style after the call returns.
        paint.setStyle(Paint.Style.STROKE);

        // Bit 0 is the top-left arc, bit 1 the top edge, bit 2 the top-right arc, bit 4 the
        // bottom-right arc, bit 5 the bottom edge and bit 6 the bottom-left arc. Bit 3 is not
        // read.
        if ((showCorners & 1 << 1) > 0) {
            canvas.drawLine(rect.left + topLeftRound, rect.top, rect.right - topRightRound, rect.top, paint);
        }
        if ((showCorners & 1 << 2) > 0) {
            canvas.drawArc(rightTopRound, -90, 90, false, paint);
        }
        canvas.drawLine(rect.right, rect.top + topRightRound, rect.right, rect.bottom - bottomRightRound, paint);
        if ((showCorners & 1 << 4) > 0) {
            canvas.drawArc(rightBottomRound, 0, 90, false, paint);
        }
        if ((showCorners & 1 << 5) > 0) {
            canvas.drawLine(rect.right - bottomRightRound, rect.bottom, rect.left + bottomLeftRound, rect.bottom, paint);
        }
        if ((showCorners & 1 << 6) > 0) {
            canvas.drawArc(leftBottomRound, 90, 90, false, paint);
        }
        canvas.drawLine(rect.left, rect.bottom - bottomLeftRound, rect.left, rect.top + topLeftRound, paint);
        if ((showCorners & 1 << 0) > 0) {
            canvas.drawArc(leftTopRound, 180, 90, false, paint);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // This returns the drawable's own backing bitmap, not a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // The drawable must report a positive intrinsic width and height, because createBitmap
        // throws for zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns null for an unknown package or when loading the icon runs out of memory.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
        }
        if (ai != null) {
            try {
                return pm.getApplicationIcon(ai);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Parses a semicolon-separated string and returns the colour (ARGB int)
     * at the given index. Returns 0xFF808080 (grey) on parse failure or if
     * the string is null/empty.
     *
     * @param  index  Zero-based index into the colour list.
     * @param  list   Semicolon-separated "#AARRGGBB" hex values.
     * @return        Integer ARGB colour.
     */
    public static int getColorAt(int index, String list) {
        String[] entries;
        if (list == null) {
            // Shifts bind tighter than |, so this is opaque grey 0xFF808080, the same fallback
            // used at the end.
            return (255 << 24) | 128 << 16 | 128 << 8 | 128;
        }
        entries = list.split("[;]");
        if (index < list.length()) {
            try {
                // Color.parseColor accepts "#RRGGBB" and "#AARRGGBB". Anything it rejects gives
                // the grey fallback.
                return Color.parseColor(entries[index]);
            } catch (Exception e) {
            }
        }
        return (255 << 24) | 128 << 16 | 128 << 8 | 128;
    }

    /**
     * Returns the perceived luminance of a colour (0.0 = black, 1.0 = white)
     * using the standard weighted formula for RGB integers.
     */
    public static float getLuminance(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // The weights 0.241, 0.691 and 0.068 sum to 1.0, so white gives sqrt(255²)/255 = 1.0 and
        // black gives 0.0.
        return (float) Math.sqrt(0.068 * blue * blue + (0.691 * green * green + 0.241 * red * red)) / 255.0f;
    }

    /**
     * Reduces the alpha channel of a packed ARGB colour.
     *
     * @param  color   Packed ARGB colour.
     * @param  factor  Amount to reduce alpha by (0-255, as a fraction of 255).
     * @return         Colour with reduced alpha.
     */
    public static int applyAlpha(int color, int factor) {

        // factor 0 keeps alpha unchanged and 255 makes the colour fully transparent. For example,
        // alpha 0x80 with factor 64 scales 128 by about 0.749, giving 96 (0x60).
        float alpha = 1 - factor / 255f;
        // The unsigned shift >>> keeps the alpha positive even when the top bit of the colour is
        // set.
        int newAlpha = Math.round(((color & 0xff000000) >>> 24) * alpha);
        return (color & 0x00ffffff) | (newAlpha << 24);
    }

    /**
     * Scales a Bitmap to a square of the given size, returning a new Bitmap.
     * Returns null if the source bitmap is null or size is 0, and the source
     * itself if the new bitmap cannot be allocated.
     */
    public static Bitmap scaleToSquare(Bitmap source, int size) {
        if (source == null || size == 0) {
            return null;
        } else {
            Rect rMap = new Rect(0, 0, source.getWidth(), source.getHeight());
            Bitmap dBitmap = null;
            try {
                dBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // When the new bitmap cannot be allocated, the unscaled source is returned, so the
                // caller may get a bitmap that is not size x size.
                return source;
            }
            Canvas bitmapCanvas = new Canvas(dBitmap);
            Paint scalePaint = new Paint();
            Rect rDest = new Rect(0, 0, size, size);
            bitmapCanvas.drawBitmap(source, rMap, rDest, scalePaint);
            return dBitmap;
        }
    }

    /** @return The integer at the given index of a semicolon-separated list, or 0 if missing or unparsable. */
    public static int parseIntAt(int index, String list) {
        if (list != null) {
            String[] entries = list.split("[;]");
            if (index < list.length()) {
                try {
                    // Entries are not trimmed, so "1; 2" gives 0 for index 1, because
                    // Integer.parseInt rejects " 2".
                    return Integer.parseInt(entries[index]);
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

}
