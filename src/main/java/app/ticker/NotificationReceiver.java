/*
 * Handles broadcasts for four hosts, selected by kind. Kind 0 refreshes the main activity's
 * status. Kind 1 lets the listener service track connects and disconnects of known Bluetooth
 * devices and run cancel or read commands. Kind 2 recreates the preferences screen, and any other
 * kind drives the ticker service. For the ticker, an update action filters the static
 * TickerService.notifications into the service's items list. Each item is then turned into a
 * Bundle of title, texts, colour, icons and flags for the overlay view, after which entries are
 * expired and the fade state is set. Other ticker actions add, remove, reposition or restart the
 * overlay, using state kept in static fields of NLService, TickerService and TickerUtils.
 */
package app.ticker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import com.meltara.notificationsticker.MainActivity;
import com.meltara.notificationsticker.NLService;
import com.meltara.notificationsticker.Preferences;
import com.meltara.notificationsticker.TickerService;

import java.util.ArrayList;

/**
 * Broadcast receiver shared by the main activity, the listener service, the preferences screen and the ticker service.
 */
public final class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Selects the branch of onReceive that runs and the class that target is cast to there, so
     * kind and target's class must match or the cast throws ClassCastException.
     */
    public final int kind;
    public final ContextWrapper target;

    /**
     * Expected pairs, from the casts in onReceive: 0 with MainActivity, 1 with NLService, 2 with
     * Preferences, any other value with TickerService.
     */
    public NotificationReceiver(ContextWrapper target, int kind)
    {
        this.kind = kind;

        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        switch (kind)
        {
            case 0:
            {
                // process command
                final String command = intent.getAction();
                // Any other action is ignored for kind 0.
                if ("notificationsticker.updatemainactivity".equals(command))
                {
                    ((MainActivity) target).updateStatus();
                }
                break;
            }
            case 1:
            {
                // process command
                final String command = intent.getAction();
                // A null action leaves at once, so neither the Bluetooth checks nor the command
                // extra are looked at.
                if (command == null)
                {
                    break;
                }

                final NLService listener = (NLService) target;

                // check if a Bluetooth device is connected
                if (!NLService.bluetoothConnected && command.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
                {
                    // Connect events count only while no known device is marked connected, so a
                    // second known device connecting triggers no further overlay refresh.
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A null or empty list of known addresses means no device can set the
                    // connected flag.
                    if (NLService.bluetoothDevices != null && NLService.bluetoothDevices.size() != 0 && device != null)
                    {
                        boolean known;
                        // Devices are matched by the address string from getAddress. Any exception
                        // during the lookup leaves the device treated as unknown.
                        try
                        {
                            known = NLService.bluetoothDevices.contains(device.getAddress());
                            if (known && !NLService.bluetoothConnected)
                            {
                                NLService.bluetoothConnected = true;
                            }
                        }
                        catch (Exception e)
                        {
                            known = false;
                        }

                        // The broadcast and the refresh run only when the flag has just been set
                        // by this event, since the outer check required it to be false.
                        if (known)
                        {
                            TickerUtils.sendUpdateOverlayBroadcast(listener.context);
                            TickerService.refreshOverlay();
                        }
                    }
                }
                else if (NLService.bluetoothConnected && command.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
                {
                    // Disconnects matter only while marked connected, and only a device in the
                    // known list clears the flag. Unknown devices dropping off leave the overlay
                    // alone.
                    if (NLService.bluetoothDevices != null)
                    {
                        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null && NLService.bluetoothDevices.contains(device.getAddress()))
                        {
                            NLService.bluetoothConnected = false;

                            TickerUtils.sendUpdateOverlayBroadcast(listener.context);
                            TickerService.refreshOverlay();
                        }
                    }
                }

                // The command extra is read for every non-null action, Bluetooth ones included, so
                // any intent that carries it runs the command.
                final String cmd = intent.getStringExtra("command");
                if (cmd != null)
                {
                    // updatenotifications is accepted here but causes no work in the listener.
                    if (cmd.equals("updatenotifications"))
                    {
                    }
                    else if (cmd.equals("cancelnotification"))
                    {
                        final String keyToCancel = intent.getStringExtra("KEY");
                        // The notification is cancelled, then package and group are taken from the
                        // cached entry with this key. Without one the cache is left as it is.
                        try
                        {
                            StatusBarNotification notificationToCancel = null;
                            // The key is searched linearly in the ticker's cached list, and the
                            // first entry whose key matches is used.
                            if (keyToCancel != null && TickerService.notifications != null && TickerService.notifications.size() != 0)
                            {
                                for (StatusBarNotification notification : TickerService.notifications)
                                {
                                    if (keyToCancel.equals(notification.getKey()))
                                    {
                                        notificationToCancel = notification;
                                        break;
                                    }
                                }
                            }

                            listener.cancelNotification(keyToCancel);

                            String packageName = notificationToCancel.getPackageName();
                            String groupId = notificationToCancel.getGroupKey();

                            listener.notificationCancelled(packageName, groupId, keyToCancel);
                        }
                        catch (Exception e) {}
                    }

                    // Checked apart from the chain above, but the names differ, so at most one
                    // command runs per intent.
                    if (cmd.equals("readnotifications"))
                    {
                        listener.readNotifications();
                    }
                }

                break;
            }
            case 2:
            {
                final String command = intent.getAction();
                // Only the updateprefs action matters; recreate rebuilds the preferences activity
                // so it shows the new values.
                if (command != null)
                {
                    if (command.equals("notificationsticker.updateprefs"))
                    {
                        ((Preferences) target).recreate();
                    }
                }

                break;
            }
            default:
            {
                // process command
                final String command = intent.getAction();
                if (command != null)
                {
                    // Each action below is tested by its own if on the same string, so only the
                    // block for the received action runs.
                    final TickerService tickerService = (TickerService) target;

                    if (command.equals("notificationsticker.updatenotifications"))
                    {
                        if (TickerService.notifications != null)
                        {
                            // The items list is created once and cleared on later updates, so the
                            // service keeps the same list object.
                            if (tickerService.items == null)
                            {
                                tickerService.items = new ArrayList<NotificationEntry>();
                            }
                            else
                            {
                                tickerService.items.clear();
                            }

                            // Size is read on every pass and get is guarded, so if the shared list
                            // shrinks during the loop, it stops at the failing index instead of
                            // throwing.
                            for (int i = 0; i < TickerService.notifications.size(); i++)
                            {
                                StatusBarNotification statusBarNotification;
                                try
                                {
                                    statusBarNotification = TickerService.notifications.get(i);
                                }
                                catch (Exception e)
                                {
                                    break;
                                }

                                if (statusBarNotification == null)
                                {
                                    continue;
                                }

                                Notification notification = statusBarNotification.getNotification();

                                String template = notification.extras.getString(Notification.EXTRA_TEMPLATE);
                                // Media notifications are recognised by the template class name in
                                // the extras. They pass the persistent and summary filter below.
                                boolean isMediaNotification = Notification.MediaStyle.class.getName().equals(template);

                                // Group summaries are flagged here and are dropped below unless
                                // they are media notifications.
                                boolean groupSummary = (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;

                                // check filters
                                if (TickerUtils.packages != null
                                    && TickerUtils.packages.length() != 0
                                    && !TickerUtils.containsPackage(TickerUtils.packages,
                                                                    statusBarNotification.getPackageName()))
                                {
                                    // A non-empty include list drops every package not named in
                                    // it.
                                    continue;
                                }

                                // The exclude list is checked after the include list, so a package
                                // named in both is still dropped.
                                if (TickerUtils.withoutPackages != null
                                    && TickerUtils.withoutPackages.length() != 0
                                    && TickerUtils.containsPackage(TickerUtils.withoutPackages,
                                                                   statusBarNotification.getPackageName()))
                                {
                                    continue;
                                }

                                // skip persistent notifications without intent, actions or messages, and group summaries, unless they are media notifications
                                if (notification.contentIntent == null
                                    && (notification.flags & Notification.FLAG_NO_CLEAR) != 0
                                    && (notification.actions == null || notification.actions.length <= 0)
                                    && (notification.extras == null
                                        || notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES) == null)
                                    || groupSummary)
                                {
                                    // Because && binds tighter than ||, a group summary is enough
                                    // on its own. Otherwise all four persistent conditions must
                                    // hold. Either way a media notification is kept.
                                    if (!isMediaNotification)
                                    {
                                        continue;
                                    }
                                }

                                // Entries keep the order of TickerService.notifications, which is
                                // also the order in which they reach the overlay below.
                                NotificationEntry entry = new NotificationEntry();
                                entry.statusBarNotification = statusBarNotification;
                                entry.notification = statusBarNotification.getNotification();
                                tickerService.items.add(entry);
                            }
                        }

                        // Without an overlay view, items are still rebuilt but nothing is shown,
                        // and the rest of the switch is left.
                        if (TickerService.overlayView == null)
                        {
                            break;
                        }

                        // Expiry runs before new entries are handed over. A second call, with the
                        // second flag true, runs only at full fade further down.
                        TickerService.overlayView.expireEntries(false, false);

                        // skip while Do Not Disturb is active
                        if (TickerUtils.noInnoDisturbMode)
                        {
                            // While Do Not Disturb is on, break leaves the whole
                            // switch. The overlay then gets no items, and the fade steps at the
                            // end are skipped.
                            NotificationManager manager = (NotificationManager) tickerService.service.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Any filter above INTERRUPTION_FILTER_ALL (priority only, alarms only
                            // or none) counts as Do Not Disturb here.
                            if (manager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL)
                            {
                                break;
                            }
                        }

                        // notifications
                        for (NotificationEntry entry : tickerService.items)
                        {
                            // The title comes from titleKeys; for conversations it may be replaced
                            // by the conversation title below.
                            String title = TickerUtils.getExtraString(entry.notification, TickerUtils.titleKeys, false);
                            String text = null;

                            // attempt to detect messaging
                            if (entry.notification.extras != null)
                            {
                                final String selfDisplayName = entry.notification.extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME);

                                // Messages from EXTRA_MESSAGES are read only on Android N and
                                // later. On older versions text stays null and EXTRA_TEXT is used
                                // instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    Parcelable[] messages = entry.notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
                                    if (messages != null)
                                    {
                                        text = "";

                                        // lastSender starts as the title, so no prefix is added
                                        // while the sender equals the title. Example: title "Ann",
                                        // messages Ann "hi", Ann "ok", Bob "yo" give "hi · ok ·
                                        // Bob: yo".
                                        String lastSender = title;
                                        for (int j = 0, count = messages.length; j < count; j++)
                                        {
                                            Bundle message = (Bundle) messages[j];
                                            Notification.MessagingStyle.Message msg = null;
                                            try
                                            {
                                                // Only bundles holding both text and time become
                                                // messages. Others add nothing to the text.
                                                if (message.containsKey("text") && message.containsKey("time"))
                                                {
                                                    // From P on, the sender is the Person stored under
                                                    // sender_person. Before that, it is the plain sender
                                                    // CharSequence.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                                    {
                                                        msg = MessageFactory.createMessage(message.getCharSequence("text"),
                                                                                             message.getLong("time"),
                                                                                             (Person) message.getParcelable("sender_person"));
                                                    }
                                                    else
                                                    {
                                                        msg = NotificationHelper.createMessage(message.getCharSequence("text"),
                                                                                                 message.getLong("time"),
                                                                                                 message.getCharSequence("sender"));
                                                    }

                                                    // A data MIME type and URI are attached only when
                                                    // both keys exist.
                                                    if (message.containsKey("type") && message.containsKey("uri"))
                                                    {
                                                        NotificationHelper.setMessageData(msg,
                                                                                          message.getString("type"),
                                                                                          (Uri) message.getParcelable("uri"));
                                                    }
                                                }
                                            }
                                            catch (ClassCastException e)
                                            {
                                                // A value of the wrong class under sender_person or
                                                // uri drops just that message, and the loop goes on
                                                // with the next one.
                                                msg = null;
                                            }

                                            if (msg != null)
                                            {
                                                CharSequence msgText = msg.getText();
                                                CharSequence sender = msg.getSender();

                                                // A null sender or null text becomes empty, so the
                                                // joins below never insert the word null.
                                                if (sender == null)
                                                {
                                                    sender = "";
                                                }

                                                if (msgText == null)
                                                {
                                                    msgText = "";
                                                }

                                                if (text.length() > 0)
                                                {
                                                    text += " \u00b7 ";
                                                }

                                                if (!sender.equals(lastSender))
                                                {
                                                    lastSender = sender.toString();

                                                    // A sender of one character or less is treated as
                                                    // missing and replaced by the self display name when
                                                    // one is set. With neither, the short sender is
                                                    // added as it is, without a colon.
                                                    if (sender.length() > 1)
                                                    {
                                                        sender = sender + ": ";
                                                    }
                                                    else if (selfDisplayName != null)
                                                    {
                                                        sender = selfDisplayName + ": ";
                                                    }

                                                    text += sender;
                                                }

                                                // Each message's text is trimmed before it is
                                                // appended after the separator and any sender
                                                // prefix.
                                                text += msgText.toString().trim();
                                            }
                                        }

                                        // If no message yielded any text, text becomes null so the
                                        // normal EXTRA_TEXT path below runs.
                                        if (text.length() <= 0)
                                        {
                                            text = null;
                                        }
                                    }
                                }
                            }

                            // conversation title
                            boolean conversation = false;

                            String conversationTitle = null;
                            // text is non-null here only when messages gave text, and that marks
                            // the entry as a conversation.
                            if (text == null)
                            {
                                // normal notification
                                text = TickerUtils.getExtraString(entry.notification, new String[] { Notification.EXTRA_TEXT }, true);
                            }
                            else
                            {
                                // messaging
                                conversation = true;

                                // extras is known to be non-null here, because the messaging
                                // branch above required it.
                                conversationTitle = entry.notification.extras.getString(Notification.EXTRA_CONVERSATION_TITLE);

                                if (!TickerUtils.isEmpty(conversationTitle))
                                {
                                    title = conversationTitle;
                                }
                            }

                            // style template
                            String template = entry.notification.extras.getString(Notification.EXTRA_TEMPLATE);
                            boolean isMediaNotification = Notification.MediaStyle.class.getName().equals(template);

                            // color
                            int color = entry.notification.color;
                            // An app-set colour is passed through clampBrightness for the current
                            // mode. Without one, the theme text colour is used: index 0 in dark
                            // mode, 1 otherwise.
                            if (color != Notification.COLOR_DEFAULT)
                            {
                                color = TickerUtils.clampBrightness(color, TickerUtils.darkMode);
                            }
                            else
                            {
                                color = TickerUtils.getColorAt(TickerUtils.darkMode ? 0 : 1, TickerUtils.textColor);
                            }

                            // The app icon is loaded by package name, turned into a bitmap, and
                            // scaled further down.
                            Bitmap appIcon = TickerUtils.drawableToBitmap(TickerUtils.getAppIcon(context,
                                                                                                 entry.statusBarNotification.getPackageName()));
                            Bitmap largeIcon = null;

                            // large icon from the extras
                            try
                            {
                                Notification notification = entry.notification;
                                // The big large-icon extra takes priority over the normal one.
                                // Either may hold a Bitmap or an Icon, and other types are
                                // ignored.
                                Object icon = notification.extras.get(Notification.EXTRA_LARGE_ICON_BIG);
                                if (icon == null)
                                {
                                    icon = notification.extras.get(Notification.EXTRA_LARGE_ICON);
                                }

                                if (icon != null)
                                {
                                    if (icon instanceof Bitmap)
                                    {
                                        largeIcon = (Bitmap) icon;
                                    }

                                    if (largeIcon == null && icon instanceof Icon)
                                    {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                        {
                                            // only bitmap icons from Android P on
                                            if (((Icon) icon).getType() == Icon.TYPE_BITMAP)
                                            {
                                                largeIcon = TickerUtils.drawableToBitmap(((Icon) icon).loadDrawable(context));
                                            }
                                        }
                                        else
                                        {
                                            // Before P, every Icon type is loaded as a drawable.
                                            largeIcon = TickerUtils.drawableToBitmap(((Icon) icon).loadDrawable(context));
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            // If the extras gave no usable icon, the Notification.largeIcon field
                            // is tried and first scaled to a 128 px square.
                            if (largeIcon == null)
                            {
                                // fall back to the notification's large icon
                                largeIcon = entry.notification.largeIcon;
                                if (largeIcon != null)
                                {
                                    largeIcon = TickerUtils.scaleToSquare(largeIcon, 128);
                                }
                            }

                            if (largeIcon == null)
                            {
                                largeIcon = entry.notification.largeIcon;
                            }

                            // Both icons end as squares the size of the service's text size, so a
                            // 128 px copy from above is scaled once more.
                            appIcon = TickerUtils.scaleToSquare(appIcon, tickerService.textSize);

                            largeIcon = TickerUtils.scaleToSquare(largeIcon, tickerService.textSize);

                            // media notifications take the color of their large icon
                            if (isMediaNotification && largeIcon != null)
                            {
                                // For media, the large icon is scaled with filtering to one pixel,
                                // blending its colours, and that pixel becomes the colour. Grey
                                // 100,100,100 remains if scaling returns null.
                                color = Color.rgb(100, 100, 100);
                                Bitmap pixel = Bitmap.createScaledBitmap(largeIcon, 1, 1, true);
                                if (pixel != null)
                                {
                                    color = pixel.getPixel(0, 0);
                                }

                                // Alpha is forced opaque before clamping: a pixel 0x80336699
                                // becomes 0xFF336699.
                                color = 0xFF000000 | color;
                                color = TickerUtils.clampBrightness(color, TickerUtils.darkMode);
                            }

                            // other text
                            String contentInfo = null;
                            String shortMessage;
                            String subText;
                            String bigText;

                            // contentInfo
                            shortMessage = TickerUtils.getExtraString(entry.notification, TickerUtils.textKeys, true);

                            // bigText
                            bigText = TickerUtils.getExtraString(entry.notification, new String[] { Notification.EXTRA_BIG_TEXT }, true);

                            // subText
                            subText = TickerUtils.getExtraString(entry.notification, new String[] { Notification.EXTRA_SUB_TEXT }, true);
                            // subText is filtered against the text before any content lines are
                            // added, so the comparison uses only the message or EXTRA_TEXT value.
                            subText = TickerService.textWithoutPrefix(subText, text);

                            // Notification.EXTRA_TEXT_LINES
                            String contentLines = null;

                            // Inbox-style lines are trimmed and joined with " | ", skipping null
                            // lines. For example, "a ", null, "b" give "a | b".
                            CharSequence[] textLines = entry.notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                            if (textLines != null && textLines.length > 0)
                            {
                                contentLines = "";
                                for (int j = 0, count = textLines.length; j < count; j++)
                                {
                                    if (textLines[j] != null)
                                    {
                                        if (contentLines.length() > 0)
                                        {
                                            contentLines += " | ";
                                        }

                                        contentLines += textLines[j].toString().trim();
                                    }
                                }
                            }

                            // add content lines to text
                            if (contentLines != null)
                            {
                                // If the joined lines begin with the current text, they replace it
                                // so it is not repeated. Otherwise they are appended after " - ",
                                // or used alone when the text is empty.
                                if (contentLines.startsWith(text))
                                {
                                    text = contentLines;
                                }
                                else
                                {
                                    if (!TickerUtils.isEmpty(text))
                                    {
                                        text = text + " - " + contentLines;
                                    }
                                    else
                                    {
                                        text = contentLines;
                                    }
                                }
                            }

                            // filter redundant fields
                            text = TickerService.textWithoutPrefix(text, null);
                            // contentInfo is filtered against subText, and bigText is compared
                            // with text only after both are truncated.
                            contentInfo = TickerService.textWithoutPrefix(shortMessage, subText);
                            bigText = TickerService.textWithoutPrefix(TickerUtils.truncate(bigText),
                                                                      TickerUtils.truncate(text));

                            // filter empty notifications
                            boolean isEmpty = true;
                            // An entry counts as empty when all four strings are null or empty.
                            // The title is not checked, so a title-only notification is dropped
                            // unless it is media.
                            String[] texts = new String[] { contentInfo, text, subText, bigText };
                            for (String value : texts)
                            {
                                if (value != null && value.length() > 0)
                                {
                                    isEmpty = false;
                                    break;
                                }
                            }

                            if (!isEmpty || isMediaNotification)
                            {
                                Bundle extras = new Bundle();

                                // tag and key below both carry the status-bar key.
                                extras.putString("com.meltara.notificationsticker.tag", entry.statusBarNotification.getKey());
                                extras.putString("com.meltara.notificationsticker.title", title);
                                extras.putString("com.meltara.notificationsticker.info", contentInfo);
                                extras.putString("com.meltara.notificationsticker.text", text);
                                extras.putString("com.meltara.notificationsticker.subtext", subText);
                                extras.putString("com.meltara.notificationsticker.bigtext", bigText);
                                PendingIntent contentIntent = entry.notification.contentIntent;
                                if (contentIntent != null)
                                {
                                    extras.putParcelable("com.meltara.notificationsticker.contentintent", contentIntent);
                                    // autocancel is stored only together with a content intent and
                                    // reflects FLAG_AUTO_CANCEL.
                                    extras.putBoolean("com.meltara.notificationsticker.autocancel",
                                                      (entry.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
                                }

                                extras.putString("com.meltara.notificationsticker.key", entry.statusBarNotification.getKey());
                                // cancelable is true unless FLAG_NO_CLEAR is set.
                                extras.putBoolean("com.meltara.notificationsticker.cancelable",
                                                  (entry.notification.flags & Notification.FLAG_NO_CLEAR) == 0);
                                extras.putBoolean("com.meltara.notificationsticker.conversation", conversation);
                                // Progress is left out for media and defaults to -1 when the extra
                                // is absent.
                                if (!isMediaNotification)
                                {
                                    extras.putInt("com.meltara.notificationsticker.progress", entry.notification.extras.getInt(Notification.EXTRA_PROGRESS, -1));
                                }

                                // A date is stored only when the notification asks to show its
                                // time and when is positive.
                                if (entry.notification.extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false) && entry.notification.when > 0)
                                {
                                    extras.putLong("com.meltara.notificationsticker.date", entry.notification.when);
                                }

                                extras.putBoolean("com.meltara.notificationsticker.mediastyle", isMediaNotification);

                                // get app name
                                String appName = null;

                                String packageName = entry.statusBarNotification.getPackageName();
                                PackageManager pm = context.getPackageManager();
                                ApplicationInfo ai;
                                try
                                {
                                    // A package that cannot be looked up, or an app that is
                                    // disabled, leaves the app name null.
                                    ai = pm.getApplicationInfo(packageName, 0);
                                }
                                catch (final Exception e)
                                {
                                    ai = null;
                                }

                                if (ai != null && ai.enabled)
                                {
                                    CharSequence cs = pm.getApplicationLabel(ai);
                                    if (cs != null)
                                    {
                                        appName = cs.toString();
                                    }
                                }

                                extras.putString("com.meltara.notificationsticker.appname", appName);

                                // Icons are put in the bundle only when present, so the overlay
                                // must cope with their absence.
                                if (appIcon != null)
                                {
                                    extras.putParcelable("com.meltara.notificationsticker.appicon", appIcon);
                                }

                                if (largeIcon != null)
                                {
                                    extras.putParcelable("com.meltara.notificationsticker.largeicon", largeIcon);
                                }

                                extras.putInt("com.meltara.notificationsticker.color", color);
                                extras.putString("com.meltara.notificationsticker.packagename", entry.statusBarNotification.getPackageName());

                                // Each kept entry is handed to the overlay on its own, in items
                                // order.
                                TickerService.overlayView.onNotification(extras);
                            }
                        }

                        // finish bar
                        if (TickerService.overlayView.fadeProgress / 1000 == 255)
                        {
                            // fadeProgress is stored times 1000, so any value from 255000 to
                            // 255999 means full alpha; only then does the second expiry pass run.
                            TickerService.overlayView.expireEntries(false, true);
                        }

                        if (!TickerService.overlayView.hasVisibleEntries())
                        {
                            // With nothing visible, fadeState is set to 1 before the redraw is
                            // requested.
                            TickerService.overlayView.fadeState = 1;
                        }

                        // invalidate schedules a redraw so the overlay picks up the new entries
                        // and fade state.
                        TickerService.overlayView.invalidate();
                    }

                    // Hiding removes the overlay, while showing adds one only when none exists, so
                    // repeated show actions never stack views.
                    if (command.equals("notificationsticker.hidescrollview"))
                    {
                        tickerService.removeOverlayView();
                    }

                    if (command.equals("notificationsticker.showscrollview"))
                    {
                        if (TickerService.overlayView == null)
                        {
                            tickerService.addOverlayView();
                        }
                    }

                    if (command.equals("notificationsticker.updateoverlaywindow"))
                    {
                        if (TickerService.overlayView != null && TickerService.overlayParams != null)
                        {
                            // The position is recomputed into the shared params before the window
                            // layout is updated, and any failure of the update is ignored.
                            TickerService.positionOverlay(tickerService, TickerService.overlayParams);

                            try
                            {
                                tickerService.windowManager.updateViewLayout(TickerService.overlayView,
                                                                             TickerService.overlayParams);
                            }
                            catch (Exception e) {}
                        }
                    }

                    if (command.equals(Intent.ACTION_SCREEN_ON) || command.equals("notificationsticker.restartscroll"))
                    {
                        if (command.equals(Intent.ACTION_SCREEN_ON))
                        {
                            // On screen-on, a pending draw in fadeState 0 jumps straight to full
                            // alpha and state 2. This is skipped when the Do Not Disturb option is
                            // set and Do Not Disturb is on. Both commands then update the
                            // overlay layout.
                            if (TickerService.overlayView != null && TickerService.overlayView.drawPending && TickerService.overlayView.fadeState == 0
                                && (!TickerUtils.noInnoDisturbMode
                                    || ((NotificationManager) tickerService.service.getSystemService(Context.NOTIFICATION_SERVICE))
                                           .getCurrentInterruptionFilter() <= NotificationManager.INTERRUPTION_FILTER_ALL))
                            {
                                TickerService.overlayView.fadeProgress = 255 * 1000;
                                TickerService.overlayView.fadeState = 2;
                            }
                        }

                        tickerService.updateOverlayLayout();
                    }

                    // Screen-off is accepted and leaves the overlay as it is.
                    if (command.equals(Intent.ACTION_SCREEN_OFF))
                    {
                    }
                }

                break;
            }
        }
    }
}
