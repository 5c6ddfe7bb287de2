/*
 * End-to-end Robolectric tests of the notification ticker. Notifications reach NLService, which
 * starts TickerService, whose overlay TickerView shows them as TickerEntry items that scroll,
 * answer touches and leave. setUp clears the statics that carry service, overlay and drag state
 * between tests, installs three labelled packages, and builds the listener. connect then mirrors
 * the phone: it calls onListenerConnected and builds the service from the intent that call
 * started. The helpers post each StatusBarNotification both to the listener's active list and to
 * its callback, draw frames on a canvas, and send touches straight to the view's onTouch, idling
 * the main looper after each step so posted work lands before the asserts.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.ticker.TickerEntry;
import app.ticker.TickerUtils;
import app.ticker.TickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TickerTest {
    private Application app;
    private NLService listener;
    private ServiceController<TickerService> ticker;
    /**
     * The canvas is created on the first frames call at the bar's size at that moment, then reused
     * for the rest of the test.
     */
    private Canvas canvas;
    /**
     * Holds the last id that post handed out; ids only grow within a test, so each posted
     * notification gets its own key.
     */
    private int lastId;

    @Before
    public void setUp() {
        // the app's statics outlive a test
        TickerService.running = false;
        TickerService.previewing = false;
        TickerService.notifications = null;
        TickerService.overlayView = null;
        TickerService.overlayAttached = false;
        TickerService.overlayParams = null;
        TickerService.screenSize = null;
        // Drag offsets are static on TickerView, so a drag in one test would otherwise carry into
        // the next.
        TickerView.dragOffsetX = 0;
        TickerView.dragOffsetY = 0;
        TickerUtils.connectionStarted = false;
        NLService.bluetoothConnected = false;
        NLService.bluetoothDevices = null;

        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric's legacy canvas can't draw a bitmap that starts left of the canvas
        prefs().edit().putBoolean("movingbackground", false).commit();
        // Each package gets a plain label with no resource behind it, so its entries show that
        // label; for example, com.example.chat shows as Chat.
        for (String name : new String[] { "Chat", "Mail", "News" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The listener is created but not yet connected, and each test calls connect at the point
        // where the ticker should start.
        listener = Robolectric.buildService(NLService.class).create().get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** As on the phone: the listener connects and starts the ticker service. */
    private void connect() {
        listener.onListenerConnected();
        // The connection is expected to start the ticker service, and the assert fails the test if
        // it started another service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TickerService.class.getName(), started.getComponent().getClassName());
        // Building the service from the started intent gives it the same extras the listener sent.
        ticker = Robolectric.buildService(TickerService.class, started).create();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification.Builder builder(String title, String text) {
        return new Notification.Builder(app, "channel_app").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(text);
    }

    private PendingIntent open(String action) {
        // FLAG_IMMUTABLE states the intent's mutability as the platform requires; request code 0
        // is shared, yet intents with different actions stay distinct because filterEquals
        // compares the action.
        return PendingIntent.getActivity(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private StatusBarNotification onPhone(String packageName, int id, Notification notification) {
        // The tag is null, so two posts with the same package and id share one key, which lets a
        // repost update an earlier entry.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        // Cancelling first removes any active notification with the same key, so reposting an id
        // replaces it instead of adding a second copy.
        listener.cancelNotification(sbn.getKey());
        shadowOf(listener).addActiveNotification(sbn);
        return sbn;
    }

    /** Posts a notification on the phone; the system tells the listener. */
    private StatusBarNotification post(String packageName, Notification notification) {
        return post(packageName, ++lastId, notification);
    }

    private StatusBarNotification post(String packageName, int id, Notification notification) {
        StatusBarNotification sbn = onPhone(packageName, id, notification);
        // Only this callback tells the running ticker; a notification placed on the phone before
        // connect is picked up when the listener connects.
        listener.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    private TickerView bar() {
        return TickerService.overlayView;
    }

    private TickerEntry entry(StatusBarNotification sbn) {
        // The cast is needed because entries has a raw type; the method returns null when no entry
        // has the key.
        for (TickerEntry entry : (ArrayList<TickerEntry>) bar().entries) {
            if (sbn.getKey().equals(entry.key)) {
                return entry;
            }
        }
        return null;
    }

    private boolean shown(StatusBarNotification sbn) {
        // An entry stays in the list, inactive, after its notification is removed until later
        // frames drop it, so shown checks both presence and the active flag.
        return entry(sbn) != null && entry(sbn).active;
    }

    private boolean stillOnPhone(StatusBarNotification sbn) {
        for (StatusBarNotification active : listener.getActiveNotifications()) {
            if (active.getKey().equals(sbn.getKey())) {
                return true;
            }
        }
        return false;
    }

    private boolean inWindow() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Asks the shadow window manager whether the bar view is attached to a window right now.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(bar());
    }

    /** Draws n frames; from lastFrameTime 0 each one steps the longest frame, a second. */
    private void frames(int n) {
        if (canvas == null) {
            // The size is read only once, so a bar resized later in the test still draws into the
            // first canvas.
            canvas = new Canvas(Bitmap.createBitmap(bar().getWidth(), bar().getHeight(), Bitmap.Config.ARGB_8888));
        }
        for (int i = 0; i < n; i++) {
            bar().lastFrameTime = 0;
            bar().draw(canvas);
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has one pointer at (x, y) and goes straight to the view's onTouch rather than
        // through dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bar().onTouch(bar(), event);
        event.recycle();
        idle();
    }

    /** A tap just inside the entry's start; dy > 16 makes it a swipe. */
    private void tap(StatusBarNotification sbn, int dy) {
        // The entry's start sits at barWidth - position on the bar, and adding 2 lands just inside
        // it.
        float x = bar().barWidth - entry(sbn).position + 2;
        touch(MotionEvent.ACTION_DOWN, x, 0);
        touch(MotionEvent.ACTION_UP, x, dy);
    }

    /** Ongoing, as the system marks one that can't be cleared. */
    private Notification persistent(Notification.Builder builder) {
        Notification notification = builder.setOngoing(true).build();
        // setOngoing sets only FLAG_ONGOING_EVENT, so FLAG_NO_CLEAR is added by hand.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private void rotate(String qualifier, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = orientation;
        // Setting the qualifier does not reach the running service by itself, so the test passes
        // the new orientation to onConfigurationChanged as the system would.
        ticker.get().onConfigurationChanged(config);
        idle();
    }

    @Test
    public void notificationsScrollOnTheBarAndLeaveWhenRemoved() {
        // on the phone before the ticker starts
        StatusBarNotification chat = onPhone("com.example.chat", 1, builder("Ann", "hello").build());
        // connect loads the notifications already on the phone, so the chat notification has an
        // entry without ever being posted.
        connect();

        TickerEntry entry = entry(chat);
        assertEquals("Chat", entry.appName);
        assertEquals("Ann", entry.title);
        assertEquals("hello", entry.text);
        assertNotNull(entry.appIcon);
        assertTrue(TickerService.overlayAttached && inWindow());

        StatusBarNotification mail = post("com.example.mail", builder("Bob", "meeting at 3").build());
        assertEquals("Mail", entry(mail).appName);
        assertEquals("Bob", entry(mail).title);
        assertEquals("meeting at 3", entry(mail).text);
        assertTrue(shown(chat));

        // Cancelling first takes it off the phone's list, so the removal callback sees it gone
        // there as well.
        listener.cancelNotification(chat.getKey());
        listener.onNotificationRemoved(chat);
        idle();
        assertFalse(shown(chat));
        assertTrue(shown(mail));

        // once every entry has scrolled its repeats the bar fades out and leaves the screen
        frames(30);
        // After 30 one-second frames the removed entry is dropped, the remaining one has counted
        // its repeats down to 0, and the bar is detached.
        assertNull(entry(chat));
        assertEquals(0, entry(mail).repeat);
        assertFalse(TickerService.overlayAttached || inWindow());
    }

    @Test
    public void tapOpensAnEntryAndSwipeCancelsIt() {
        // enableactions makes the bar touchable, as the flags check shows; unlimitedscroll gives
        // each entry 99999 repeats, so the entries outlast the frames and gestures below.
        prefs().edit().putBoolean("enableactions", true).putBoolean("unlimitedscroll", true).commit();
        connect();
        assertEquals(0, TickerService.overlayParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        StatusBarNotification chat = post("com.example.chat",
                builder("Ann", "hello").setContentIntent(open("com.example.OPEN_CHAT")).setAutoCancel(true).build());
        StatusBarNotification mail = post("com.example.mail",
                builder("Bob", "meeting at 3").setContentIntent(open("com.example.OPEN_MAIL")).build());
        frames(4);
        assertEquals(0, bar().fadeProgress);

        // a drag moves the bar
        int x = TickerService.overlayParams.x;
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // a move in the first 150 ms would be taken for a tap
        bar().touchDownTime -= 300;
        touch(MotionEvent.ACTION_MOVE, 40, 10);
        touch(MotionEvent.ACTION_UP, 40, 10);
        // Touching down at 10 and moving to 40 shifts x by 30: the drag adds the pointer's
        // movement to the overlay's x.
        assertEquals(x + 30, TickerService.overlayParams.x);

        // a tap opens the entry and, as it auto-cancels, cancels it through the listener
        tap(chat, 0);
        assertEquals("com.example.OPEN_CHAT", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(stillOnPhone(chat));
        assertFalse(shown(chat));

        // taps count once a second; a swipe cancels without opening
        bar().lastClickTime = 0;
        tap(mail, 40);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(stillOnPhone(mail));
        assertFalse(shown(mail));
    }

    @Test
    public void serviceRunsInTheForegroundAndRelaysTheBar() {
        connect();
        TickerService service = ticker.get();
        // The service runs in the foreground under id 10 on the service channel, and both channels
        // exist once it has started.
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("channel_service", shadowOf(service).getLastForegroundNotification().getChannelId());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("channel_app"));
        assertNotNull(manager.getNotificationChannel("channel_service"));

        // restartscroll re-lays the bar with the saved settings
        int x = TickerService.overlayParams.x;
        prefs().edit().putInt("leftoffset", 64).commit();
        app.sendBroadcast(new Intent("notificationsticker.restartscroll"));
        idle();
        // With a leftoffset of 64, the re-laid bar sits 80 to the left of where the default
        // settings placed it.
        assertEquals(x - 80, TickerService.overlayParams.x);

        // rotation re-lays it with the landscape settings
        prefs().edit().putInt("width-landscape", 50).commit();
        // After rotation the landscape width key applies, and the bar's parent measures wider than
        // it is tall.
        rotate("+land", Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(50, TickerUtils.width);
        assertTrue(bar().parentWidth > bar().parentHeight);
        assertTrue(inWindow());

        // a language change reloads the locale
        prefs().edit().putString("language", "de").commit();
        // Only the preference write happens before this assert, so the locale changes as a direct
        // result of storing the value.
        assertEquals("de", service.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Writing auto back ends the test with the default language.
        prefs().edit().putString("language", "auto").commit();
    }

    @Test
    public void packageListsFilterTheBar() {
        // packages lists the allowed apps and withoutpackages removes apps from that list: chat
        // passes, mail is allowed but excluded, and news is not listed.
        prefs().edit().putString("packages", "com.example.chat;com.example.mail")
                .putString("withoutpackages", "com.example.mail").commit();
        connect();
        StatusBarNotification chat = post("com.example.chat", builder("Ann", "hello").build());
        StatusBarNotification mail = post("com.example.mail", builder("Bob", "meeting at 3").build());
        StatusBarNotification news = post("com.example.news", builder("Today", "rain").build());
        assertTrue(shown(chat));
        assertNull(entry(mail));
        assertNull(entry(news));
    }

    @Test
    public void chatShowsOnlyTheNewMessages() {
        connect();
        Person ann = new Person.Builder().setName("Ann").build();
        Notification.MessagingStyle style = new Notification.MessagingStyle(new Person.Builder().setName("Me").build())
                .addMessage("hi", 1000, ann);
        // Both posts use id 7, so the second one updates the same entry instead of adding a new
        // one.
        StatusBarNotification chat = post("com.example.chat", 7, builder("Ann", null).setStyle(style).build());
        assertEquals("hi", entry(chat).conversationText);

        style.addMessage("how are you?", 2000, ann);
        post("com.example.chat", 7, builder("Ann", null).setStyle(style).build());
        assertEquals("hi \u00b7 how are you?", entry(chat).text);
        // text joins every message with a middle dot, while conversationText holds only what the
        // repost added, with its leading separator.
        assertEquals(" \u00b7 how are you?", entry(chat).conversationText);
    }

    @Test
    public void summariesAndBarePersistentOnesAreSkippedAndMediaComesFirst() {
        connect();
        StatusBarNotification summary = post("com.example.mail",
                builder("2 new", "Bob, Carl").setGroup("inbox").setGroupSummary(true).build());
        StatusBarNotification bob = post("com.example.mail", builder("Bob", "meeting at 3").setGroup("inbox").build());
        StatusBarNotification carl = post("com.example.mail", builder("Carl", "lunch?").setGroup("inbox").build());
        StatusBarNotification sync = post("com.example.news", persistent(builder("Syncing", "3 left")));
        StatusBarNotification song = post("com.example.news",
                persistent(builder("Song", "Band").setStyle(new Notification.MediaStyle())));
        // The group summary and the plain ongoing notification get no entry, while the ongoing
        // media one gets an entry despite being ongoing.
        assertNull(entry(summary));
        assertNull(entry(sync));
        assertTrue(shown(bob) && shown(carl) && shown(song));

        // the next pass starts with the media entry
        frames(12);
        assertEquals(entry(song), bar().entries.get(0));

        // a cancel through the listener drops the summary with the last of its group
        Intent cancel = new Intent("com.meltara.notificationsticker.NOTIFICATION_LISTENER").putExtra("command", "cancelnotification");
        app.sendBroadcast(new Intent(cancel).putExtra("KEY", bob.getKey()));
        idle();
        // The summary remains in notifications while one of its children is still there, and it
        // goes once the last child is cancelled.
        assertTrue(TickerService.notifications.contains(summary));
        app.sendBroadcast(new Intent(cancel).putExtra("KEY", carl.getKey()));
        idle();
        assertFalse(TickerService.notifications.contains(summary));
        assertFalse(shown(carl));
    }

    @Test
    public void repeatCountsFollowTheSettings() {
        prefs().edit().putInt("repeat", 3).putInt("playerrepeat", 2).putBoolean("unlimitedscroll", true)
                .putString("exceptionpackages", "com.example.news").commit();
        connect();
        StatusBarNotification chat = post("com.example.chat", builder("Ann", "hello").build());
        StatusBarNotification news = post("com.example.news", builder("Today", "rain").build());
        StatusBarNotification call = post("com.example.chat",
                persistent(builder("Call", "ongoing").setContentIntent(open("com.example.CALL"))));
        StatusBarNotification song = post("com.example.mail",
                builder("Song", "Band").setStyle(new Notification.MediaStyle()).build());
        // endless, unless the package is an exception or the notification can't be dismissed
        assertEquals(99999, entry(chat).repeat);
        // The finite counts come from repeat (3) for the exception package and the ongoing call,
        // and from playerrepeat (2) for media, which unlimitedscroll does not lift.
        assertEquals(3, entry(news).repeat);
        assertEquals(3, entry(call).repeat);
        assertEquals(2, entry(song).repeat);
    }

    @Test
    public void onlyInPortraitHidesTheBarInLandscape() {
        prefs().edit().putBoolean("onlyinportrait", true).commit();
        connect();
        StatusBarNotification chat = post("com.example.chat", builder("Ann", "hello").build());
        assertTrue(inWindow());

        rotate("+land", Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the bar leaves the window, and neither restartscroll nor a new post brings
        // it back.
        assertFalse(inWindow());
        app.sendBroadcast(new Intent("notificationsticker.restartscroll"));
        idle();
        assertFalse(inWindow());
        StatusBarNotification mail = post("com.example.mail", builder("Bob", "meeting at 3").build());
        assertFalse(TickerService.overlayAttached || inWindow());

        rotate("+port", Configuration.ORIENTATION_PORTRAIT);
        // Back in portrait the bar returns with both entries, including the one posted while it
        // was hidden.
        assertTrue(inWindow());
        assertTrue(shown(chat) && shown(mail));
    }
}
