/*
 * Runs a notification ticker as an overlay view. onNotification turns a Bundle of notification
 * extras into TickerEntry objects, either updating a matching entry or appending a new one, then
 * fades the view in and attaches the overlay window. onMeasure sizes the bar, text and offscreen
 * bitmaps from TickerUtils settings and the parent size. Each onDraw frame composes background,
 * scrolling entries, progress dots, mask and border into contentBitmap, draws it rotated, then
 * advances scrolling and fading and invalidates again. The entries list, scrollIndex,
 * scrollPosition, fadeState and fadeProgress are shared across these paths. onDraw uses
 * contentBitmap and maskBitmap without null checks, so onMeasure must first run with positive
 * parentWidth and parentHeight.
 */
package app.ticker;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.meltara.notificationsticker.NLService;
import com.meltara.notificationsticker.TickerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Acts as its own touch listener: onTouch drags the overlay and turns short taps into opening or
 * cancelling the entry under the finger.
 */
public final class TickerView extends LinearLayout implements View.OnTouchListener {

    /**
     * slideDirection is compared against these values: SLIDE_UP stretches the bar upward and
     * SLIDE_DOWN downward, with one half of the rounded mask squared off; any other value leaves
     * the bar as is.
     */
    private static final int SLIDE_NONE = -1;
    private static final int SLIDE_UP = 1;
    private static final int SLIDE_DOWN = 2;

    /**
     * Static, so every instance reads the same value; onDraw only reads it.
     */
    public static int slideDirection;
    /**
     * Accumulated drag distance from onTouch in pixels. Moving the finger down makes dragOffsetY
     * smaller. Both are zeroed when the overlay finishes fading out.
     */
    public static int dragOffsetX;
    public static int dragOffsetY;
    /**
     * Rebased to the latest finger position on every drag step.
     */
    public static int touchStartX;
    public static int touchStartY;
    /**
     * Keeps the ACTION_DOWN y so a tap can measure its total vertical stretch.
     */
    public static int touchStartRawY;

    public final WindowManager windowManager;
    public final TickerService service;
    /**
     * Raw list of TickerEntry in scroll order. New entries go on the end, and it is re-sorted with
     * SortComparator(1) only when a pass ends and sortPending is set.
     */
    public final ArrayList entries;
    public final int oneDp;
    /**
     * Pixel shift of the moving background strips. It wraps to 0 after passing 2 * barWidth.
     */
    public int stripOffset;
    /**
     * Index of the first entry laid out in a frame; entries before it have already scrolled past
     * the left edge in this pass.
     */
    public int scrollIndex;
    /**
     * scrollPosition is stored multiplied by this factor, so a scrollPosition of 2560 means a
     * layout position of 20 px.
     */
    public final float scaleFactor;
    public int textSize;
    /**
     * Width of "Z" at the current text size. measureText adds it as a gap after each text, and
     * spacer widths are multiples of it.
     */
    public int charWidth;
    /**
     * Extra margin on each side for rotation, from computeOffset. The view is measured as barWidth
     * + 2 * offsetX by barHeight + 2 * offsetY.
     */
    public int offsetX;
    public int offsetY;
    public int barHeight;
    public int barWidth;
    /**
     * First and last entry indices laid out in the current frame. The progress row highlights the
     * dots in this range, and highlightStart is -1 until a visible entry is drawn.
     */
    public int highlightStart;
    public int highlightEnd;
    /**
     * Must both be positive before onMeasure creates the bitmaps. barWidth is a percentage of
     * parentWidth.
     */
    public int parentWidth;
    public int parentHeight;
    /**
     * activeColor is the border color target for the frame. displayColor is the color actually
     * drawn, moved toward the target a step per frame.
     */
    public int activeColor;
    public int displayColor;

    /**
     * Taps are ignored within 1000 ms of the last handled one.
     */
    public long lastClickTime;
    /**
     * Set by each notification so the list is sorted at the end of the current pass, not
     * mid-scroll.
     */
    public boolean sortPending;

    public boolean touching;
    /**
     * Time of the last accepted ACTION_DOWN. It separates early jitter, under 150 ms, from drags
     * and short taps, under 250 ms.
     */
    public long touchDownTime;
    /**
     * Set when the finger moves more than 8 px within 150 ms of touching down; it blocks dragging
     * until the next ACTION_DOWN.
     */
    public boolean dragCancelled;
    /**
     * Rounded corner radius added to the 50 dp transparent edge fades, so the fade starts past the
     * corner.
     */
    public int edgeWidth;
    /**
     * Scroll distance of the current pass times scaleFactor; it grows each frame by elapsed time
     * times speed.
     */
    public float scrollPosition;
    /**
     * Time of the last drawn frame. The delta to it drives scrolling and fading and is capped at
     * 1000 ms.
     */
    public long lastFrameTime;
    /**
     * 0 means fully visible and 255000 fully faded out; the whole-view alpha is 255 - fadeProgress
     * / 1000. It starts at 255000, so the view is invisible until a notification fades it in.
     */
    public int fadeProgress;
    /**
     * 0 idle, 1 fading out, 2 fading in; see the switch at the end of onDraw.
     */
    public int fadeState;

    public final Rect measureRect;
    public final Rect barRect;
    public final RectF barBounds;
    public final Rect iconRect;
    public final KeyguardManager keyguardManager;

    /**
     * Shared by every drawing step. Its style, color, alpha, typeface, letter spacing and xfermode
     * are changed freely, so each step sets what it needs first.
     */
    public final Paint textPaint = new Paint();
    /**
     * Offscreen frame, bar size plus padding on each side, cleared and redrawn every frame.
     */
    public Bitmap contentBitmap;
    public final Canvas contentCanvas = new Canvas();
    /**
     * Bar-sized mask: a white rounded rectangle drawn each frame and combined with the content
     * through maskXfermode.
     */
    public Bitmap maskBitmap;
    public final Canvas maskCanvas = new Canvas();
    /**
     * DST_IN keeps destination pixels only where the source is opaque. It clips the content to the
     * mask and lets the edge gradients fade it out.
     */
    public final PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * SRC replaces the pixels under the border stroke instead of blending with them.
     */
    public final PorterDuffXfermode copyXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    public final Paint leftFadePaint = new Paint();
    public LinearGradient leftFade;
    public final Paint rightFadePaint = new Paint();
    public LinearGradient rightFade;
    public final Paint leftStripPaint = new Paint();
    public LinearGradient leftGradient;
    public final Paint rightStripPaint = new Paint();
    public LinearGradient rightGradient;
    /**
     * Two bar-sized gradient strips with opposite color order, drawn side by side for the moving
     * background.
     */
    public Bitmap strip1Bitmap;
    public Bitmap strip2Bitmap;

    /**
     * Colors that drawText uses for the text body and its outline; callers set them before each
     * call.
     */
    public int fillColor;
    public int outlineColor;

    /**
     * True when the last onDraw skipped drawing because the keyguard was locked or there was
     * nothing to show.
     */
    public boolean drawPending;

    /**
     * Equal when both are null or both are non-null and equal; one null and one non-null gives
     * false.
     */
    public static boolean equalsNullSafe(String value1, String value2) {
        if (value1 == null && value2 != null || value2 == null && value1 != null) {
            return false;
        }
        if (value1 == null && value2 == null) {
            return true;
        }
        return value1.equals(value2);
    }

    /**
     * Converts TickerUtils.height from dp to pixels. In car mode, with
     * NLService.bluetoothConnected, it is first scaled by zoomLevel percent; height 40 and zoom
     * 150 give round(60) = 60 dp.
     */
    public static int computeBarHeight(Context context) {
        return TickerUtils.dpToPx(context, Math.round(TickerUtils.height * (
                TickerUtils.useCarMode && NLService.bluetoothConnected ?
                        (TickerUtils.zoomLevel / 100.0F) : 1
        )));
    }

    /**
     * Vertical offset is how far rotatePoint moves the point (w/2, h/2) vertically; horizontal
     * offset is how far it moves (w/2, -h/2) horizontally. Using the absolute angle gives the same
     * margins for negative rotations. onMeasure adds each offset twice to the view size, and
     * onDraw draws the bar at that offset.
     */
    public static Point computeOffset(int width, int height) {
        Point center = new Point(width / 2, height / 2);
        TickerUtils.rotatePoint(Math.abs(TickerUtils.rotation), center);
        Point result = new Point(0, center.y - (height / 2));
        center.x = width / 2;
        center.y = -height / 2;
        TickerUtils.rotatePoint(Math.abs(TickerUtils.rotation), center);
        result.x = center.x - (width / 2);
        return result;
    }

    /**
     * Starts with fadeProgress at 255000 (fully faded) and fadeState 0, so nothing shows until
     * onNotification sets fadeState to 2. Both fade paints get DST_IN here, which onDraw relies on
     * when it fades the edges.
     */
    public TickerView(TickerService service) {
        super(service);
        this.scaleFactor = 128.0F;
        this.stripOffset = 0;
        this.charWidth = 20;
        this.fadeState = 0;
        this.scrollPosition = 0.0F;
        this.fadeProgress = 255000;
        this.textSize = 10;
        this.service = service;
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setAlpha(255);
        this.textPaint.setStrokeCap(Paint.Cap.ROUND);
        setBackgroundColor(0x00FFFFFF);
        this.entries = new ArrayList();
        this.measureRect = new Rect();
        this.barRect = new Rect();
        this.barBounds = new RectF();
        this.iconRect = new Rect();
        this.oneDp = TickerUtils.dpToPx(service, 1);
        this.keyguardManager = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        this.leftFadePaint.setXfermode(maskXfermode);
        this.rightFadePaint.setXfermode(maskXfermode);
        setOnTouchListener(this);
    }

    public final void onNotification(Bundle info) {
        // Any notification, even an unchanged one, asks for a re-sort at the end of the current
        // pass.
        this.sortPending = true;

        TickerEntry existing = null;
        String id = info.getString("com.meltara.notificationsticker.tag");
        String title = info.getString("com.meltara.notificationsticker.title");
        String shortText = info.getString("com.meltara.notificationsticker.info");
        String longText = info.getString("com.meltara.notificationsticker.bigtext");
        String bodyText = info.getString("com.meltara.notificationsticker.text");
        String subText = info.getString("com.meltara.notificationsticker.subtext");
        String appName = info.getString("com.meltara.notificationsticker.appname");
        long timestamp = info.getLong("com.meltara.notificationsticker.date", -1);
        int progress = info.getInt("com.meltara.notificationsticker.progress", -1);
        int notifColor = info.getInt("com.meltara.notificationsticker.color", 0);
        Bitmap appIcon = info.getParcelable("com.meltara.notificationsticker.appicon");
        Bitmap largeIcon = info.getParcelable("com.meltara.notificationsticker.largeicon");
        boolean isMedia = info.getBoolean("com.meltara.notificationsticker.mediastyle");
        boolean isChat = info.getBoolean("com.meltara.notificationsticker.conversation");
        boolean dismissable = info.getBoolean("com.meltara.notificationsticker.cancelable");
        boolean autoCancel = info.getBoolean("com.meltara.notificationsticker.autocancel", false);

        int repeatTimes = TickerUtils.repeatCount;
        // 99999 serves as the unlimited repeat count. It applies when unlimitedScroll differs from
        // whether the package is in the exception list, the notification is not media style, and
        // it is cancelable or auto-cancel; a PREFERENCES tag always gets it.
        if ((TickerUtils.unlimitedScroll && !TickerUtils.containsPackage(TickerUtils.exceptionPackages, info.getString("com.meltara.notificationsticker.packagename")) || !TickerUtils.unlimitedScroll && TickerUtils.containsPackage(TickerUtils.exceptionPackages, info.getString("com.meltara.notificationsticker.packagename"))) && !isMedia && (dismissable || autoCancel) || "PREFERENCES".equals(id)) {
            repeatTimes = 99999;
        }

        // Reuse an entry with the same tag unless it was removed more than two seconds ago
        if (id != null) {
            long now = System.currentTimeMillis();
            // Takes the first matching entry in list order; later entries with the same tag are
            // not considered.
            for (TickerEntry entry : (ArrayList<TickerEntry>) this.entries) {
                if (id.equals(entry.tag) && (entry.removedAt == 0 || now - entry.removedAt < 2000L)) {
                    existing = entry;
                    break;
                }
            }
        }

        String previousBody = null;

        // A new entry is appended only when there is no match, or when the match is scrolling on
        // screen, some text changed, and the update is not a progress update (progress -1) or is a
        // conversation. Anything else updates the matched entry in place, so progress updates
        // never restart a visible entry.
        boolean shouldReplace = existing == null || (existing.scrolling && (
            (!equalsNullSafe(existing.title, title) || !equalsNullSafe(existing.bigText, longText) ||
            !equalsNullSafe(existing.info, shortText) || !equalsNullSafe(existing.text, bodyText) || !equalsNullSafe(existing.subText, subText)) &&
            (progress == -1 || isChat)));

        // existing is never null here, because shouldReplace is true whenever it is null.
        if (!shouldReplace) {
            // Unchanged text: only reactivate the entry
            if (equalsNullSafe(existing.title, title) && equalsNullSafe(existing.bigText, longText) && equalsNullSafe(existing.info, shortText) && equalsNullSafe(bodyText, existing.text) && equalsNullSafe(existing.subText, subText)) {
                existing.active = true;
                existing.fadeAlpha = 0.0f;
                existing.endX = 0.0f;
                if (largeIcon != null) {
                    existing.largeIcon = largeIcon;
                }
                existing.removedAt = 0L;
                // A finite remaining count is kept on an identical update. Only an unlimited
                // request, or an entry already above 100, gets the count reset.
                if (repeatTimes == 99999 || existing.repeat > 100) {
                    existing.repeat = repeatTimes;
                }
                return;
            }

            // Read before text is overwritten so the new conversation suffix can be computed
            // below.
            if (isChat) previousBody = existing.text;
            existing.title = title;
            existing.bigText = longText;
            existing.info = shortText;
            existing.text = bodyText;
            existing.subText = subText;
            existing.active = true;
            existing.appName = appName;
            existing.contentIntent = info.getParcelable("com.meltara.notificationsticker.contentintent");
            existing.autoCancel = autoCancel;
            existing.key = info.getString("com.meltara.notificationsticker.key");
            // Only a progress update of a non-conversation entry clears fresh. A fresh entry is
            // not laid out until a pass starts from zero scroll.
            existing.fresh = progress == -1 || isChat;
            existing.appIcon = appIcon;
            existing.largeIcon = largeIcon;
            existing.removedAt = 0L;
            existing.fadeAlpha = 0.0f;
            existing.fadeStep = 0.0f;
            existing.postTime = timestamp;
            if (isChat) {
                // Shows only what was added to a growing conversation: previous "Hi" and new "Hi,
                // are you there" give ", are you there". A body that does not extend the old one
                // is shown whole.
                if (bodyText != null && previousBody != null && !bodyText.equals(previousBody) && bodyText.startsWith(previousBody)) {
                    existing.conversationText = bodyText.substring(previousBody.length());
                } else {
                    existing.conversationText = bodyText;
                }
            }
            // Media entries get Long.MAX_VALUE as postTime, but timeText below is still formatted
            // from the real timestamp.
            if (isMedia) existing.postTime = Long.MAX_VALUE;
            existing.timeText = TickerUtils.formatTime(this.service, timestamp);
            existing.color = notifColor;
            // An explicit repeat extra wins. Otherwise media uses playerRepeatCount, a progress
            // update scrolls once, and everything else uses repeatTimes.
            existing.repeat = info.getInt("com.meltara.notificationsticker.repeat", !isMedia ? (progress == -1 ? repeatTimes : 1) : TickerUtils.playerRepeatCount);
            // Text changed, so the cached widths used for layout must be measured again.
            updateMetrics(existing);
        } else {
            int finalRepeat = isMedia ? TickerUtils.playerRepeatCount : repeatTimes;
            if (existing != null && !isMedia && !existing.scrolling) {
                finalRepeat = existing.repeat - 1;
            }

            // The old body supplies the prefix removed from the new entry's conversation text.
            if (existing != null && isChat && (existing.repeat == 0 || existing.scrolling)) {
                previousBody = existing.text;
            }

            // The old entry stays in the list; the new one is appended, so both can exist with the
            // same tag.
            TickerEntry entry = new TickerEntry();
            entry.title = title;
            entry.bigText = longText;
            entry.info = shortText;
            entry.text = bodyText;
            entry.subText = subText;
            entry.tag = id;
            entry.appName = appName;
            entry.contentIntent = info.getParcelable("com.meltara.notificationsticker.contentintent");
            entry.autoCancel = autoCancel;
            entry.key = info.getString("com.meltara.notificationsticker.key");
            entry.appIcon = appIcon;
            entry.largeIcon = largeIcon;
            entry.postTime = timestamp;
            entry.conversation = isChat;
            if (isChat) {
                if (bodyText != null && previousBody != null && !bodyText.equals(previousBody) && bodyText.startsWith(previousBody)) {
                    entry.conversationText = bodyText.substring(previousBody.length());
                } else {
                    entry.conversationText = bodyText;
                }
            }
            if (isMedia) entry.postTime = Long.MAX_VALUE;
            entry.removedAt = 0L;
            entry.color = notifColor;
            entry.timeText = TickerUtils.formatTime(this.service, timestamp);
            entry.repeat = info.getInt("com.meltara.notificationsticker.repeat", finalRepeat);
            entry.active = true;
            entry.fresh = true;
            this.entries.add(entry);
            updateMetrics(entry);
        }

        // Starts the fade in. onDraw lowers fadeProgress toward 0 while this state lasts.
        this.fadeState = 2;

        boolean blocked = false;
        // With onlyInPortrait, a landscape screen keeps the window from being attached, unless
        // TickerService.previewing is set.
        if (TickerUtils.onlyInPortrait) {
            Point screen = TickerService.screenSize;
            if (screen.x > screen.y) {
                blocked = true;
            }
        }

        if (!blocked || TickerService.previewing) {
            // The flag is set once addView succeeds, so a repeated notification does not try to add
            // the same view again. A failed addView is tried again on the next one.
            if (!TickerService.overlayAttached && this.equals(TickerService.overlayView) && TickerService.overlayParams != null) {
                try {
                    this.windowManager.addView(TickerService.overlayView, TickerService.overlayParams);
                    TickerService.overlayAttached = true;
                } catch (Exception ignored) { }
            }
        }
    }

    /**
     * True when the progress row shows a dot for the entry: it has passes left or is on screen.
     */
    private static boolean hasDot(TickerEntry entry) {
        return entry.repeat > 0 || entry.shown || entry.scrolling;
    }

    /**
     * Counts only active entries with passes left; entries still scrolling out after deactivation
     * do not count.
     */
    public final boolean hasVisibleEntries() {
        if (this.entries != null) {
            for (TickerEntry entry : (ArrayList<TickerEntry>) this.entries) {
                if (entry.repeat > 0 && entry.active) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears per-pass display state when a pass through the list restarts. repeat, active and
     * fresh are left alone.
     */
    public final void resetEntries() {
        if (this.entries != null) {
            for (TickerEntry entry : (ArrayList<TickerEntry>) this.entries) {
                entry.scrolling = false;
                entry.endX = 0.0F;
                entry.shown = false;
                entry.fadeAlpha = 0.0F;
                entry.fadeStep = 0.0F;
            }
        }
    }

    /**
     * Called from onDraw as expireEntries(true, true) once the fade out completes. Without
     * keepPersistent it only deactivates entries: keepTransient false deactivates all except
     * PREFERENCES, keepTransient true deactivates only PREFERENCES.
     */
    public final void expireEntries(boolean keepTransient, boolean keepPersistent) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < this.entries.size(); i++) {
            TickerEntry entry = (TickerEntry) this.entries.get(i);
            if (keepPersistent) {
                // With keepPersistent, active entries other than PREFERENCES only stop scrolling.
                // The rest get a removal time the first time they pass through here, and that time
                // allows a tag match to reuse them for two seconds; five seconds later they go.
                if (entry.active && !"PREFERENCES".equals(entry.tag)) {
                    entry.scrolling = false;
                } else {
                    if (entry.removedAt != 0 && now - entry.removedAt > 5000L) {
                        // Stepping i back keeps the next element, which shifted into slot i, from
                        // being skipped.
                        this.entries.remove(i);
                        i--;
                    }
                    if (entry.removedAt == 0) {
                        entry.removedAt = now;
                    }
                    entry.scrolling = false;
                }
            } else {
                boolean isConfig = "PREFERENCES".equals(entry.tag);
                if (!isConfig && !keepTransient || keepTransient && isConfig) {
                    entry.active = false;
                }
            }
        }
    }

    /**
     * Draws an icon sized by computeIconSize next to the running position. It returns the advance
     * even when the icon is off screen, so that later items stay aligned. It returns 0 when there
     * is no bitmap or source rect.
     */
    public final float drawIcon(TickerEntry entry, Bitmap bitmap, float x, int dx, int dy, int alpha) {
        if (bitmap == null || this.iconRect == null || entry.iconSource == null) {
            return 0.0F;
        }
        int size = computeIconSize();
        // x is the distance from the anchor edge into the bar, so nothing is drawn before the icon
        // reaches the bar. Here alpha is transparency: 0 draws opaque, and 255 draws nothing.
        if (TickerUtils.height + x > 0.0F && x > 0.0F && alpha < 255) {
            // Left to right, the icon's left edge is x pixels left of the right anchor: dx 1000
            // and x 300 give 700. Right to left, it mirrors from the left anchor and subtracts the
            // icon size.
            int left = dx - ((Math.round(x) - (TickerUtils.rtl ? size : 0)) * (TickerUtils.rtl ? -1 : 1));
            // Centers the icon on the text's visual middle, 0.35 * textSize above the baseline.
            int top = Math.round(((float) dy - ((float) this.textSize * 0.35F)) - (size / 2));
            this.iconRect.set(left, top, left + size, top + size);
            this.textPaint.setAlpha(255 - alpha);
            this.contentCanvas.drawBitmap(bitmap, entry.iconSource, this.iconRect, this.textPaint);
            this.textPaint.setAlpha(0);
        }
        // The advance is 1.3 times the icon size left to right but 0.9 times right to left; the
        // extra part is the gap before the next item.
        return (float) size * (TickerUtils.rtl ? 0.9F : 1.3F);
    }

    /**
     * The parameter named color receives the anchor x (drawX) and is used as the horizontal
     * origin. alpha is transparency, and the returned width is the caller's advance.
     */
    public final int drawText(Canvas canvas, String text, int color, int y, float offset, int width, int alpha) {
        if (TickerUtils.isEmpty(text)) {
            return 0;
        }
        // Text not yet at the anchor edge (negative offset) is skipped but still reports its
        // width, so following items keep their place.
        if (((float) width) + offset < 0.0F || offset < 0.0F) {
            return width;
        }
        if (TickerUtils.rtl) {
            // Mirrors the offset for right to left: offset 300 and width 120 become -180.
            offset = -1.0F * (offset - ((float) width));
        }
        // At 255 the item is fully transparent and nothing is drawn.
        if (alpha < 255) {
            int textX = color - Math.round(offset);
            int textY = y;
            // Outline width scales with the text: outlineSize 35 and textSize 30 give a 3 px
            // stroke.
            float outlineWidth = TickerUtils.outlineSize / 350.0F * textSize;
            int alphaFill = TickerUtils.applyAlpha(fillColor, alpha);
            int alphaOutline = TickerUtils.applyAlpha(outlineColor, alpha);
            textPaint.setXfermode(null);
            if (outlineWidth > 0.0F) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(outlineWidth);
                textPaint.setColor(alphaOutline);
                canvas.drawText(text, textX, textY, textPaint);
            }
            textPaint.setStyle(Paint.Style.FILL);
            // The fill is drawn over a black copy of the text, so a translucent fill color shows
            // over black instead of the bar background.
            textPaint.setColor(TickerUtils.applyAlpha(0xFF000000, alpha));
            canvas.clipRect(barRect);
            canvas.drawText(text, textX, textY, textPaint);
            textPaint.setColor(alphaFill);
            canvas.drawText(text, textX, textY, textPaint);
        }
        return width;
    }

    public final int getPadding() {
        // Padding is 20 percent of the border share of the bar height: border 15 and barHeight 100
        // give 15/30 * 100 * 0.2 = 10 px.
        float totalPadding = (TickerUtils.border / 30.0F) * barHeight;
        return Math.round(totalPadding * 0.2F);
    }

    public final int computeIconSize() {
        // Starts at 95 percent of the text size and adds iconSize/15 of the height left above the
        // text, capped at the bar height. textSize 30, barHeight 100 and iconSize 3 give 28.5 + 14
        // = 42.5, rounded to 43.
        float base = textSize * 0.95F;
        float bonus = (barHeight - textSize) * TickerUtils.iconSize / 15.0F;
        int total = Math.round(bonus + base);
        return total > barHeight ? barHeight : total;
    }

    public final int measureText(String text, boolean bold) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        // getTextBounds fills this rectangle; its width plus charWidth is the result.
        Rect bounds = new Rect();
        this.textPaint.setTextSize(this.textSize);
        if (bold) {
            // Bold is switched on only for measuring, and afterwards the paint is left at DEFAULT
            // whatever it was before.
            this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Maps characterSpacing to em letter spacing: 5 gives 0, 20 gives 0.2, and values below 5
        // tighten the text. The setting stays on the shared paint.
        this.textPaint.setLetterSpacing(0.2F * ((float) (TickerUtils.characterSpacing - 5) / 15.0F));
        this.textPaint.getTextBounds(text, 0, text.length(), bounds);
        if (bold) {
            this.textPaint.setTypeface(Typeface.DEFAULT);
        }
        return (bounds.right - bounds.left) + this.charWidth;
    }

    public final void updateMetrics(TickerEntry entry) {
        if (entry != null) {
            // A positive value at index 4 of a color setting selects bold, matching the bold
            // typeface onDraw uses for the same item, so measured and drawn widths agree.
            entry.titleWidth = measureText(entry.title, TickerUtils.parseIntAt(4, TickerUtils.titleColor) > 0);
            entry.appNameWidth = measureText(entry.appName, !TickerUtils.ownAppColor || TickerUtils.parseIntAt(4, TickerUtils.appColor) > 0);
            // With showText off, text widths are zero because onDraw skips those fields;
            // PREFERENCES entries always show their text.
            if (!TickerUtils.showText && !"PREFERENCES".equals(entry.tag)) {
                entry.bigTextWidth = 0;
                entry.infoWidth = 0;
                entry.subTextWidth = 0;
                entry.textWidth = 0;
            } else {
                boolean hasStyle = TickerUtils.parseIntAt(4, TickerUtils.textColor) > 0;
                entry.bigTextWidth = measureText(entry.bigText, hasStyle);
                entry.infoWidth = measureText(entry.info, hasStyle);
                entry.textWidth = measureText(entry.conversation ? entry.conversationText : entry.text, hasStyle);
                entry.subTextWidth = measureText(entry.subText, hasStyle);
            }
            entry.timeWidth = measureText(entry.timeText, TickerUtils.parseIntAt(4, TickerUtils.timeColor) > 0);
            // The source rect is created on first use and gets the app icon's full size; left and
            // top stay 0. drawIcon returns 0 while it is null.
            if (entry.iconSource == null) {
                entry.iconSource = new Rect();
            }
            if (entry.appIcon != null) {
                entry.iconSource.right = entry.appIcon.getWidth();
                entry.iconSource.bottom = entry.appIcon.getHeight();
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Running layout position in pixels, measured leftward from the anchor edge. It starts at
        // the scroll distance and drops by each drawn item's width.
        float currentTransformX = scrollPosition / scaleFactor;
        boolean isLocked = keyguardManager != null && keyguardManager.isKeyguardLocked();

        // Draws only while unlocked and either entries remain from scrollIndex on or a fade is
        // running; otherwise the else branch just waits for the next frame.
        if (!isLocked && entries.size() > scrollIndex || !isLocked && fadeState != 0) {
            long now = System.currentTimeMillis();
            long delta = now - lastFrameTime;
            // Also guards the first frame, where lastFrameTime is still 0, and frames after a
            // pause.
            if (delta > 1000) delta = 1000;

            contentBitmap.eraseColor(Color.TRANSPARENT);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textSize);
            textPaint.setColor(TickerUtils.applyAlpha(TickerUtils.darkMode ? TickerUtils.backgroundColorDark : TickerUtils.backgroundColorLight, 0));
            int padVal = getPadding();
            Canvas cCanvas = contentCanvas;

            boolean hasBar = false;
            if (barRect != null) {
                textPaint.setStyle(Paint.Style.FILL);
                barBounds.set(barRect);

                // Bar shrinks towards its center while fading
                if (TickerUtils.expandEffect) {
                    // fadeProgress 127500 gives ratio 0.5; on an 800 px bar each side moves in by
                    // 200 px.
                    float ratio = fadeProgress / 255000.0F;
                    float inset = (barBounds.right - barBounds.left) / 2.0F * ratio;
                    barBounds.left += inset;
                    barBounds.right -= inset;
                }

                switch (slideDirection) {
                    case SLIDE_UP: barBounds.top -= padVal * 2; break;
                    case SLIDE_DOWN: barBounds.bottom += padVal * 2; break;
                    default: break;
                }

                textPaint.setStrokeWidth(0.0F);

                // Draws strip1 at -stripOffset, strip2 just after it, and strip1 again once the
                // offset passes barWidth. At 2 * barWidth the layout repeats, so the offset wraps
                // to 0.
                if (TickerUtils.movingBackground) {
                    int multiplier = TickerUtils.rtl ? -1 : 1;
                    cCanvas.drawBitmap(strip1Bitmap, (float) (-stripOffset) * multiplier, 0.0F, textPaint);

                    if (stripOffset > 0) {
                        cCanvas.drawBitmap(strip2Bitmap, ((float) (-stripOffset) + barWidth) * multiplier, 0.0F, textPaint);
                    }

                    if (stripOffset > barWidth) {
                        cCanvas.drawBitmap(strip1Bitmap, ((float) (-stripOffset) + barWidth * 2) * multiplier, 0.0F, textPaint);
                    }

                    // Movement per 30 ms of elapsed time. The int cast drops the fraction each
                    // frame: delta 30, oneDp 3 and speed 5 give about 5.54, adding 5.
                    float moveAmt = (float) delta / 30.0F * (oneDp / 3.25F * TickerUtils.speed * 1.2F);
                    stripOffset = (int) (stripOffset + moveAmt);

                    if (stripOffset > barWidth * 2) stripOffset = 0;
                } else {
                    // A flat bar in the background color set above.
                    cCanvas.drawRect(barBounds, textPaint);
                }

                textPaint.setColor(Color.WHITE);
                maskBitmap.eraseColor(Color.TRANSPARENT);

                // The mask is inset by half the padding and rounded by roundBorder percent of the
                // bar height.
                barBounds.inset(padVal / 2, padVal / 2);
                maskCanvas.drawRoundRect(barBounds, (TickerUtils.roundBorder / 100.0F) * barHeight, (TickerUtils.roundBorder / 100.0F) * barHeight, textPaint);

                // Filling one half with a rectangle squares off the corners on that side: the top
                // half for SLIDE_UP, the bottom half plus padding for SLIDE_DOWN.
                switch (slideDirection) {
                    case SLIDE_UP: maskCanvas.drawRect(barBounds.left, 0.0F, barBounds.right, barBounds.bottom - (barBounds.height() / 2.0F), textPaint); break;
                    case SLIDE_DOWN: maskCanvas.drawRect(barBounds.left, barBounds.height() / 2.0F + barBounds.top, barBounds.right, barBounds.bottom + padVal, textPaint); break;
                    default: break;
                }

                // Undoes the inset so later steps see the full bar bounds.
                barBounds.inset(-padVal / 2, -padVal / 2);
                textPaint.setStyle(Paint.Style.FILL);
                hasBar = true;
            }

            // Text is anchored at the right edge left to right and the left edge right to left.
            // The baseline sits 0.35 * textSize below the middle: barHeight 100 and textSize 30
            // give round(60.5) = 61.
            int drawX = TickerUtils.rtl ? barRect.left : barRect.right;
            int drawY = Math.round(textSize * 0.35F + (float) (barHeight / 2));

            int totalWidth = barRect.right - barRect.left;

            switch (slideDirection) {
                case SLIDE_UP: drawY -= padVal; break;
                case SLIDE_DOWN: drawY += padVal; break;
                default: break;
            }

            int index = scrollIndex;
            highlightStart = -1;

            if (index < entries.size()) {
                boolean anyActive = false;
                boolean allMoved = true;

                // Lays out entries from scrollIndex to the end. Removals step index back so no
                // entry is skipped.
                do {
                    TickerEntry currentEntry = (TickerEntry) entries.get(index);
                    // The layout position where this entry starts; onTouch compares it with the
                    // tap position.
                    currentEntry.position = (int) currentTransformX;

                    // Both branches clear scrolling; it is set again below only if the entry moved
                    // this frame.
                    if (!currentEntry.scrolling && !currentEntry.active) {
                        currentEntry.scrolling = false;
                    } else {
                        currentEntry.scrolling = false;

                        if (currentEntry.repeat > 0) {
                            float oldXPos = currentTransformX;

                            // Fresh entries wait for a pass starting at zero scroll. Once the
                            // running position is below zero, later entries have not reached the
                            // bar yet and are not laid out.
                            if (!currentEntry.fresh && currentTransformX >= 0.0F) {
                                // An entry that went inactive while moving fades out by fadeStep
                                // (2) per frame, not per unit of time, until it reaches 255.
                                if (currentEntry.fadeStep > 0.0F && currentEntry.fadeAlpha < 255.0F) {
                                    currentEntry.fadeAlpha += currentEntry.fadeStep;

                                    if (currentEntry.fadeAlpha > 255.0F) {
                                        currentEntry.fadeAlpha = 255.0F;
                                        currentEntry.fadeStep = 0.0F;
                                    }
                                }

                                int opacityInt = Math.round(currentEntry.fadeAlpha);
                                // Below 255 the entry is drawn item by item; at 255 it is skipped
                                // and only its space is kept.
                                if (opacityInt < 255) {
                                    if (highlightStart == -1) {
                                        highlightStart = index;
                                    }

                                    fillColor = TickerUtils.darkMode ? TickerUtils.getColorAt(0, TickerUtils.textColor) : TickerUtils.getColorAt(1, TickerUtils.textColor);
                                    outlineColor = TickerUtils.darkMode ? TickerUtils.getColorAt(2, TickerUtils.textColor) : TickerUtils.getColorAt(3, TickerUtils.textColor);

                                    // leading spacer
                                    float currentXPos = currentTransformX - drawText(cCanvas, " ", drawX, drawY, currentTransformX, charWidth * 5, opacityInt);

                                    if (TickerUtils.showAppIcon) {
                                        currentXPos -= drawIcon(currentEntry, currentEntry.appIcon, currentXPos, drawX, drawY, opacityInt);
                                    }

                                    textPaint.setTypeface(Typeface.DEFAULT);

                                    if (TickerUtils.showAppName) {
                                        outlineColor = TickerUtils.darkMode ? TickerUtils.getColorAt(2, TickerUtils.appColor) : TickerUtils.getColorAt(3, TickerUtils.appColor);

                                        if (TickerUtils.parseIntAt(4, TickerUtils.appColor) > 0) {
                                            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                                        }

                                        if (TickerUtils.ownAppColor) {
                                            fillColor = TickerUtils.darkMode ? TickerUtils.getColorAt(0, TickerUtils.appColor) : TickerUtils.getColorAt(1, TickerUtils.appColor);
                                        } else {
                                            fillColor = currentEntry.color;
                                            // keep the notification color readable against the outline
                                            float outlineLum = TickerUtils.getLuminance(outlineColor);
                                            // Outline and fill luminances closer than 0.5 set off
                                            // the adjustment; for example, 0.2 and 0.5 differ by
                                            // 0.3.
                                            if (Math.abs(outlineLum - TickerUtils.getLuminance(fillColor)) < 0.5F) {
                                                fillColor = TickerUtils.clampBrightness(fillColor, outlineLum < 0.5F);
                                            }
                                        }

                                        currentXPos -= drawText(cCanvas, currentEntry.appName, drawX, drawY, currentXPos, currentEntry.appNameWidth, opacityInt);
                                    }

                                    textPaint.setTypeface(Typeface.DEFAULT);

                                    if (TickerUtils.showTime && !"PREFERENCES".equals(currentEntry.tag)) {
                                        fillColor = TickerUtils.darkMode ? TickerUtils.getColorAt(0, TickerUtils.timeColor) : TickerUtils.getColorAt(1, TickerUtils.timeColor);
                                        outlineColor = TickerUtils.darkMode ? TickerUtils.getColorAt(2, TickerUtils.timeColor) : TickerUtils.getColorAt(3, TickerUtils.timeColor);

                                        if (TickerUtils.parseIntAt(4, TickerUtils.timeColor) > 0) {
                                            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                                        }

                                        currentXPos -= drawText(cCanvas, currentEntry.timeText, drawX, drawY, currentXPos, currentEntry.timeWidth, opacityInt);
                                        textPaint.setTypeface(Typeface.DEFAULT);
                                    }

                                    currentXPos -= drawIcon(currentEntry, currentEntry.largeIcon, currentXPos, drawX, drawY, opacityInt);

                                    if (TickerUtils.showTitle) {
                                        if (TickerUtils.parseIntAt(4, TickerUtils.titleColor) > 0) textPaint.setTypeface(Typeface.DEFAULT_BOLD);

                                        fillColor = TickerUtils.darkMode ? TickerUtils.getColorAt(0, TickerUtils.titleColor) : TickerUtils.getColorAt(1, TickerUtils.titleColor);
                                        outlineColor = TickerUtils.darkMode ? TickerUtils.getColorAt(2, TickerUtils.titleColor) : TickerUtils.getColorAt(3, TickerUtils.titleColor);

                                        currentXPos -= drawText(cCanvas, currentEntry.title, drawX, drawY, currentXPos, currentEntry.titleWidth, opacityInt);
                                        textPaint.setTypeface(Typeface.DEFAULT);
                                    }

                                    if (TickerUtils.showText || "PREFERENCES".equals(currentEntry.tag)) {
                                        fillColor = TickerUtils.darkMode ? TickerUtils.getColorAt(0, TickerUtils.textColor) : TickerUtils.getColorAt(1, TickerUtils.textColor);
                                        outlineColor = TickerUtils.darkMode ? TickerUtils.getColorAt(2, TickerUtils.textColor) : TickerUtils.getColorAt(3, TickerUtils.textColor);
                                        if (TickerUtils.parseIntAt(4, TickerUtils.textColor) > 0) textPaint.setTypeface(Typeface.DEFAULT_BOLD);

                                        currentXPos -= drawText(cCanvas, currentEntry.info, drawX, drawY, currentXPos, currentEntry.infoWidth, opacityInt);
                                        currentXPos -= drawText(cCanvas, currentEntry.subText, drawX, drawY, currentXPos, currentEntry.subTextWidth, opacityInt);
                                        currentXPos -= drawText(cCanvas, currentEntry.conversation ? currentEntry.conversationText : currentEntry.text, drawX, drawY, currentXPos, currentEntry.textWidth, opacityInt);
                                        currentXPos -= drawText(cCanvas, currentEntry.bigText, drawX, drawY, currentXPos, currentEntry.bigTextWidth, opacityInt);
                                        currentXPos -= drawText(cCanvas, " ", drawX, drawY, currentXPos, charWidth * 3, opacityInt);
                                        textPaint.setTypeface(Typeface.DEFAULT);
                                        textPaint.setAlpha(0);
                                    }

                                    currentTransformX = currentXPos;
                                    // Stored as a negative number, because the running position
                                    // falls as items are added.
                                    currentEntry.contentWidth = currentTransformX - oldXPos;
                                    if (currentEntry.endX < 0.0F) {
                                        currentEntry.startX -= 1.0F;
                                        currentEntry.endX -= 1.0F;
                                    }
                                    allMoved = false;
                                } else {
                                    // A faded entry still takes the width measured while it was
                                    // visible: contentWidth is negative, so subtracting its
                                    // negation moves the position on. When endX is negative,
                                    // startX is subtracted instead.
                                    currentTransformX = oldXPos - ((currentEntry.endX < 0.0F) ? currentEntry.startX : -currentEntry.contentWidth);
                                }

                                highlightEnd = index;
                            }

                            // Any change of position means the entry took space this frame. Its
                            // color becomes the border target, and an inactive one records its
                            // span and starts fading out.
                            if (oldXPos != currentTransformX) {
                                currentEntry.scrolling = true;
                                currentEntry.shown = true;
                                activeColor = currentEntry.color;
                                if (!currentEntry.active) {
                                    currentEntry.startX = oldXPos;
                                    currentEntry.endX = currentTransformX;
                                    currentEntry.fadeStep = 2.0F;
                                }
                            } else {
                                currentEntry.scrolling = false;
                            }

                            // Clearing fresh only at zero scroll makes a new entry join at the
                            // start of a pass, not partway through.
                            if (scrollPosition / scaleFactor == 0.0F && currentEntry.fresh) {
                                currentEntry.fresh = false;
                            }
                            anyActive = true;
                        }
                    }

                    // Negative when the running position, now at this entry's end, lies beyond the
                    // bar width, so the whole entry has left the far edge. Width 800 and position
                    // 850 give -50.
                    float endPos = totalWidth - currentTransformX;

                    if (endPos < 0.0F) {
                        if (currentEntry.scrolling) {
                            // One pass of a scrolling entry is used up when it fully leaves the
                            // bar.
                            currentEntry.repeat--;
                        }
                        // Setting the scroll to the entry's end lets the next frame start at
                        // scrollIndex + 1 with no jump.
                        scrollPosition = currentTransformX * scaleFactor;

                        if (!currentEntry.scrolling || endPos < 0.0F) {
                            // An inactive entry that was never shown is removed; any other entry
                            // stays and scrollIndex moves past it.
                            if (!currentEntry.active && !currentEntry.shown) {
                                entries.remove(index);
                                index--;
                                if (entries.size() == 0) fadeState = 1;
                            } else {
                                scrollIndex++;
                            }
                        }
                        currentEntry.scrolling = false;
                    } else {
                        // Removes a fully faded entry whose start lies beyond the bar width,
                        // keeping the scroll at the current position.
                        if (currentEntry.fadeAlpha == 255.0F && (currentEntry.endX > 0.0F || currentTransformX < 0.0F || allMoved) && currentEntry.startX > totalWidth) {
                            scrollPosition = currentTransformX * scaleFactor;
                            entries.remove(index);
                            index--;
                            if (entries.size() == 0) fadeState = 1;
                        } else if (!currentEntry.active && !currentEntry.scrolling && index >= 0) {
                            entries.remove(index);
                            index--;
                            if (entries.size() == 0) fadeState = 1;
                        }
                    }

                    // A pass has finished: restart from the first entry, apply any pending sort,
                    // and clear per-pass state.
                    if (scrollIndex > entries.size() - 1) {
                        scrollIndex = 0;
                        if (sortPending) {
                            Collections.sort(entries, new SortComparator(1));
                            sortPending = false;
                        }
                        resetEntries();
                        scrollPosition = 0.0F;
                    }
                    index++;
                } while (index < entries.size());

                // Pixels per 30 ms: the speed setting, times 1.5 with doubleSpeed and the car mode
                // percentage, rounded, then scaled by oneDp / 3.25. Speed 4 with doubleSpeed and
                // oneDp 3 gives 6 * 3 / 3.25, about 5.54.
                float pxAmt = (float) Math.round(TickerUtils.speed * (TickerUtils.doubleSpeed ? 1.5F : 1.0F) * (TickerUtils.useCarMode && NLService.bluetoothConnected ? (TickerUtils.speedLevel / 100.0F) : 1.0F)) * oneDp / 3.25F;
                float sumWidth = scrollPosition / scaleFactor;

                // Nothing moved, the scroll is at zero, no fade is running and no entry had passes
                // left, so the ticker fades out.
                if (currentTransformX == sumWidth && scrollPosition == 0.0F && fadeState == 0 && !anyActive) {
                    fadeState = 1;
                }

                // Advancing is time based: a 15 ms frame adds half of pxAmt * scaleFactor.
                // Otherwise the pass restarts from zero, and a pass that was already at zero
                // starts the fade out.
                if (index > scrollIndex && (sumWidth != currentTransformX || scrollPosition == 0.0F) && entries.size() > 0) {
                    scrollPosition += (float) delta / 30.0F * (pxAmt * scaleFactor);
                } else {
                    if (scrollPosition == 0.0F) fadeState = 1;
                    scrollPosition = 0.0F;
                    scrollIndex = 0;
                    if (sortPending) {
                        Collections.sort(entries, new SortComparator(1));
                        sortPending = false;
                    }
                    resetEntries();
                }
            }

            // The layout has run past the bar and no active entry has passes left.
            if (currentTransformX > (float) totalWidth && !hasVisibleEntries()) {
                fadeState = 1;
            }

            if (TickerUtils.transparentEdges) {
                // The fade paints use DST_IN with black to transparent gradients, so the outer 50
                // dp plus corner radius of content fades to transparent at each end.
                cCanvas.drawRect(barBounds.left, barBounds.top, (oneDp * 50) + edgeWidth + barBounds.left, barBounds.bottom, leftFadePaint);
                cCanvas.drawRect(barBounds.right - (oneDp * 50) - edgeWidth, barBounds.top, barBounds.right, barBounds.bottom, rightFadePaint);
            }

            // Every entry that hasDot gets one dot; dots of entries laid out this frame fade
            // toward the highlighted color, and the rest fade back to the normal color.
            if (TickerUtils.showProgressBar && entries != null && entries.size() != 0) {
                int[] colors = new int[entries.size()];
                int baseColor = TickerUtils.getColorAt(TickerUtils.darkMode ? 0 : 1, TickerUtils.progressColorNormal);
                int activeColorVal = TickerUtils.getColorAt(TickerUtils.darkMode ? 0 : 1, TickerUtils.progressColorHighlighted);
                int activeCountForDrawing = 0;
                int firstActiveIndex = 0;
                int lastActiveIndex = 0;

                for (int i = 0; i < entries.size(); i++) {
                    TickerEntry progressEntry = (TickerEntry) entries.get(i);
                    if (hasDot(progressEntry)) {
                        if (activeCountForDrawing++ == 0) firstActiveIndex = i;
                        // A dotColor of 0 means it was never set, so it starts at the normal
                        // color.
                        if (progressEntry.dotColor == 0) progressEntry.dotColor = baseColor;

                        // dots of the entries on screen fade towards the highlight color
                        if (i >= highlightStart && i <= highlightEnd) {
                            if ((progressEntry.dotColor & 0xFFFFFF) != (activeColorVal & 0xFFFFFF)) {
                                // The RGB moves a step per frame through stepColorToward until it
                                // matches; alpha is handled separately below.
                                progressEntry.dotColor = TickerUtils.stepColorToward(activeColorVal, progressEntry.dotColor);
                            }
                            // dotFade counts from 0 to 32 frames and sets how far the dot alpha
                            // has moved from the normal alpha toward the highlighted one.
                            if (progressEntry.dotFade < 32) progressEntry.dotFade++;
                        } else {
                            if ((progressEntry.dotColor & 0xFFFFFF) != (baseColor & 0xFFFFFF)) {
                                progressEntry.dotColor = TickerUtils.stepColorToward(baseColor, progressEntry.dotColor);
                            }
                            if (progressEntry.dotFade > 0) progressEntry.dotFade--;
                        }

                        // Alpha is interpolated by dotFade/32: normal alpha 128, highlighted 255
                        // and dotFade 16 give round(191.5) = 192, shifted into the top byte.
                        colors[i] = progressEntry.dotColor | Math.round((Color.alpha(activeColorVal) - Color.alpha(baseColor)) / 32.0F * progressEntry.dotFade + Color.alpha(baseColor)) << 24;
                        lastActiveIndex = i;
                    }
                }

                if (activeCountForDrawing != 0) {
                    // A dot is 10 percent of the bar height, or the room below the text minus 2 dp
                    // if that is smaller, rounded to an even number. barHeight 100 and textSize 30
                    // give 10 px.
                    float defaultDotSize = Math.round(barHeight * 0.1F);
                    int roomBelowText = barHeight - textSize;
                    float sizeVal = Math.round((defaultDotSize > roomBelowText ? (roomBelowText - (oneDp * 2)) : defaultDotSize) / 2.0F) * 2;
                    // Centers the row: barWidth 800 and 5 dots of 10 px start at 400 - 25 = 375.
                    int baseStartX = Math.round((barWidth / 2.0F) - (Math.round(activeCountForDrawing * sizeVal) / 2.0F));
                    // Sits one dot above the bottom, less the padding, or only 1 dp when sliding
                    // down, and 1 dp more.
                    int baseStartY = barHeight - Math.round(sizeVal) - (slideDirection == SLIDE_DOWN ? oneDp : padVal) - oneDp;

                    for (int k = 0; k < entries.size(); k++) {
                        // entries without a dot take no place in the row
                        if (!hasDot((TickerEntry) entries.get(k))) continue;
                        textPaint.setColor(TickerUtils.applyAlpha(colors[k], 0));

                        // The first and last dots are drawn round but clipped to their outer half,
                        // and a square fills the inner half, so the row forms one pill. A single
                        // dot stays a full circle.
                        if (k == firstActiveIndex || k == lastActiveIndex) {
                            // the first and last dots get a rounded outer side
                            cCanvas.save();
                            if (activeCountForDrawing > 1) {
                                float clipLeft = baseStartX + (k != firstActiveIndex ? sizeVal / 2.0F : 0.0F);
                                float clipRight = baseStartX + (k != firstActiveIndex ? sizeVal : sizeVal / 2.0F);
                                cCanvas.clipRect(clipLeft, baseStartY, clipRight, baseStartY + sizeVal);
                            }

                            cCanvas.drawRoundRect(baseStartX, baseStartY, baseStartX + sizeVal, baseStartY + sizeVal, sizeVal * 0.5F, sizeVal * 0.5F, textPaint);
                            cCanvas.restore();

                            if (activeCountForDrawing > 1) {
                                float fixLeft = baseStartX + (k == firstActiveIndex ? sizeVal / 2.0F : 0.0F);
                                float fixRight = baseStartX + (k == firstActiveIndex ? sizeVal : sizeVal / 2.0F);
                                cCanvas.drawRect(fixLeft, baseStartY, fixRight, baseStartY + sizeVal, textPaint);
                            }

                        } else {
                            cCanvas.drawRect(baseStartX, baseStartY, baseStartX + sizeVal, baseStartY + sizeVal, textPaint);
                        }
                        baseStartX += sizeVal;
                    }
                }
            }

            if (hasBar) {
                textPaint.setXfermode(maskXfermode);
                textPaint.setColor(Color.WHITE);
                // Applies the rounded mask through DST_IN, cutting the background, text and dots
                // to the bar shape.
                cCanvas.drawBitmap(maskBitmap, 0.0F, 0.0F, textPaint);
                textPaint.setXfermode(null);
            }

            if (TickerUtils.border > 0) {
                // The border stroke is as wide as the padding, drawn inside the same half-padding
                // inset as the mask.
                barBounds.inset(padVal / 2, padVal / 2);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(getPadding());

                int finalBorderColor = TickerUtils.applyAlpha(TickerUtils.darkMode ? TickerUtils.borderColorDark : TickerUtils.borderColorLight, 0);

                // With borderNotificationColor, the border takes the RGB of the last moving entry
                // and the border setting's alpha.
                if (activeColor != 0 && TickerUtils.borderNotificationColor) {
                    activeColor = (activeColor & 0x00FFFFFF) | (finalBorderColor & 0xFF000000);
                } else {
                    activeColor = finalBorderColor;
                }

                // displayColor approaches the target a step per frame, keeping the border
                // setting's alpha.
                if ((displayColor & 0x00FFFFFF) != (activeColor & 0x00FFFFFF)) {
                    displayColor = (finalBorderColor & 0xFF000000) | TickerUtils.stepColorToward(activeColor, displayColor);
                }

                textPaint.setColor(displayColor);
                textPaint.setXfermode(copyXfermode);

                // When sliding, drawRoundedBorder gets the corner radius in its first two radius
                // arguments for SLIDE_DOWN and in its last two for SLIDE_UP.
                if (slideDirection != SLIDE_NONE) {
                    int cornerVal = Math.round((TickerUtils.roundBorder / 100.0F) * barHeight);
                    switch (slideDirection) {
                        case SLIDE_DOWN: TickerUtils.drawRoundedBorder(cCanvas, barBounds, textPaint, cornerVal, cornerVal, 0, 0, 143); break;
                        case SLIDE_UP: TickerUtils.drawRoundedBorder(cCanvas, barBounds, textPaint, 0, 0, cornerVal, cornerVal, 248); break;
                    }
                } else {
                    cCanvas.drawRoundRect(barBounds, (TickerUtils.roundBorder / 100.0F) * barHeight, (TickerUtils.roundBorder / 100.0F) * barHeight, textPaint);
                }

                textPaint.setXfermode(null);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.WHITE);
                textPaint.setXfermode(null);
                barBounds.inset(-padVal / 2, -padVal / 2);
            }

            canvas.save();
            int rotation = TickerUtils.rotation;
            // Rotates around the canvas center; the offsets from computeOffset leave room for the
            // rotated bar.
            if (rotation != 0) {
                canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }

            // fadeProgress 127500 draws the frame at alpha 255 - 127 = 128.
            textPaint.setAlpha(255 - (fadeProgress / 1000));
            canvas.drawBitmap(contentBitmap, offsetX, offsetY, textPaint);
            textPaint.setXfermode(null);
            canvas.restore();

            // Fading out adds 5000 per 20 ms, about one second from visible to gone; fading in
            // subtracts 2000 per 20 ms, about 2.5 seconds. Once fully out, the scroll resets and
            // entries are expired.
            switch (fadeState) {
                case 1:
                    if (fadeProgress < 255000) {
                        fadeProgress += ((float) delta / 20.0F * 5000.0F);
                    } else {
                        fadeState = 0;
                        scrollPosition = 0.0F;
                        scrollIndex = 0;
                        expireEntries(true, true);
                    }

                    if (fadeProgress > 255000) fadeProgress = 255000;

                    // fully faded out: detach the overlay window
                    if (fadeProgress == 255000 && TickerService.overlayAttached && this.equals(TickerService.overlayView)) {
                        TickerService.overlayAttached = false;
                        dragOffsetX = 0;
                        dragOffsetY = 0;
                        TickerService.positionOverlay(service, TickerService.overlayParams);
                        try {
                            this.windowManager.removeView(TickerService.overlayView);
                        } catch (Exception ignored) { }
                    }
                    break;

                case 2:
                    if (fadeProgress > 0) {
                        fadeProgress -= ((float) delta / 20.0F * 2000.0F);
                    } else {
                        fadeState = 0;
                    }
                    if (fadeProgress < 0) fadeProgress = 0;
                    break;
            }

            drawPending = false;
            // Requesting the next frame after every drawn one keeps scrolling and fading running.
            invalidate();
            lastFrameTime = now;
        } else {
            // lastFrameTime is not updated here, so the next drawn frame sees a delta capped at
            // 1000 ms.
            invalidate();
            drawPending = true;
        }

        if (fadeState != 0) {
            invalidate();
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        barHeight = computeBarHeight(service);
        // barWidth is TickerUtils.width percent of the parent: 80 percent of 1080 is 864 px.
        barWidth = Math.round(TickerUtils.width / 100.0F * parentWidth);
        offsetX = 0;
        offsetY = 0;

        if (TickerUtils.rotation != 0) {
            Point offsets = computeOffset(barWidth, barHeight);
            offsetY = offsets.y;
            offsetX = offsets.x;
        }

        // EXACTLY specs fix the view at the bar plus twice the rotation offsets.
        int finalWidth = View.MeasureSpec.makeMeasureSpec(barWidth + (offsetX * 2), MeasureSpec.EXACTLY);
        int finalHeight = View.MeasureSpec.makeMeasureSpec(barHeight + (offsetY * 2), MeasureSpec.EXACTLY);
        barRect.set(0, 0, barWidth, barHeight);

        int padding = getPadding();
        measureRect.set(barRect);

        int parentHeightAdjust = measureRect.height() - (padding * 2);
        // With barHeight 100 and padding 10 the inner height is 80. With textHeight 50 the
        // text size is round(0.5 * 60) = 30.
        textSize = Math.round(TickerUtils.textHeight / 100.0F * (parentHeightAdjust * 0.75F));

        Rect charBounds = new Rect();
        textPaint.setTextSize(textSize);
        // charWidth comes from the bounds of "Z" at the new text size.
        textPaint.getTextBounds("Z", 0, 1, charBounds);
        textPaint.setLetterSpacing(0.2F * ((float) (TickerUtils.characterSpacing - 5) / 15.0F));
        charWidth = charBounds.right - charBounds.left;

        // Bitmaps are made only once the parent size is known and are recreated only when their
        // size changes. The content bitmap is larger than the bar by the padding on each side.
        if (parentWidth > 0 && parentHeight > 0) {
            if (maskBitmap != null && (barWidth != maskBitmap.getWidth() || barHeight != maskBitmap.getHeight())) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            if (maskBitmap == null) {
                maskBitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
                maskCanvas.setBitmap(maskBitmap);
            }

            int contentW = barRect.width() + (padding * 2);
            int contentH = barRect.height() + (padding * 2);

            if (contentBitmap != null && (contentW != contentBitmap.getWidth() || contentH != contentBitmap.getHeight())) {
                contentBitmap.recycle();
                contentBitmap = null;
            }
            if (contentBitmap == null) {
                contentBitmap = Bitmap.createBitmap(contentW, contentH, Bitmap.Config.ARGB_8888);
                contentCanvas.setBitmap(contentBitmap);
            }
        }

        if (TickerUtils.transparentEdges) {
            edgeWidth = Math.round((TickerUtils.roundBorder / 100.0F) * barHeight);

            // Each gradient runs over 50 dp plus the corner radius at its end of the bar, opaque
            // toward the middle.
            leftFade = new LinearGradient(0.0F, 0.0F, (oneDp * 50) + edgeWidth, 0.0F, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
            rightFade = new LinearGradient((barRect.right - (oneDp * 50)) - edgeWidth, 0.0F, barRect.right, 0.0F, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);

            leftFadePaint.setShader(leftFade);
            rightFadePaint.setShader(rightFade);
        }

        if (TickerUtils.movingBackground) {
            // strip1 runs from the first to the second background color and strip2 back again, so
            // side by side their colors meet at each seam.
            float segmentW = barWidth;
            int c1 = TickerUtils.darkMode ? TickerUtils.backgroundColorDark : TickerUtils.backgroundColorLight;
            int c2 = TickerUtils.darkMode ? TickerUtils.secondBackgroundColorDark : TickerUtils.secondBackgroundColorLight;
            leftGradient = new LinearGradient(0.0F, 0.0F, segmentW, 0.0F, c1, c2, Shader.TileMode.CLAMP);

            c1 = TickerUtils.darkMode ? TickerUtils.secondBackgroundColorDark : TickerUtils.secondBackgroundColorLight;
            c2 = TickerUtils.darkMode ? TickerUtils.backgroundColorDark : TickerUtils.backgroundColorLight;
            rightGradient = new LinearGradient(0.0F, 0.0F, segmentW, 0.0F, c1, c2, Shader.TileMode.CLAMP);

            leftStripPaint.setShader(leftGradient);
            rightStripPaint.setShader(rightGradient);

            strip1Bitmap = TickerUtils.createFilledBitmap(strip1Bitmap, barWidth, barHeight, leftStripPaint);
            strip2Bitmap = TickerUtils.createFilledBitmap(strip2Bitmap, barWidth, barHeight, rightStripPaint);
        }

        // Text size and charWidth may have changed, so every cached width is measured again.
        for (TickerEntry e : (ArrayList<TickerEntry>) entries) {
            updateMetrics(e);
        }

        postInvalidate();
        super.onMeasure(finalWidth, finalHeight);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int rawX = Math.round(event.getRawX());
        int rawY = Math.round(event.getRawY());
        long time = System.currentTimeMillis();
        int action = event.getAction();
        int index = 0;

        // Touches start only while the ticker is fully visible.
        if (action == MotionEvent.ACTION_DOWN && fadeProgress == 0) {
            touching = true;
            touchDownTime = time;
            touchStartX = rawX;
            touchStartY = rawY;
            touchStartRawY = rawY;
            dragCancelled = false;
        }

        if (action == MotionEvent.ACTION_UP) {
            touching = false;
        }

        if (action == MotionEvent.ACTION_MOVE && touching && !dragCancelled) {
            // a quick movement right after touching down is not a drag
            if (time - touchDownTime < 150L) {
                if (Math.abs(touchStartX - rawX) > 8 || Math.abs(touchStartY - rawY) > 8) {
                    dragCancelled = true;
                    return false;
                }
                touchStartX = rawX;
                touchStartY = rawY;
            }

            // Offsets add up per move step; y is inverted, so moving up raises dragOffsetY. A
            // broadcast then asks for the overlay to be repositioned.
            dragOffsetX = rawX - touchStartX + dragOffsetX;
            dragOffsetY -= (rawY - touchStartY);
            touchStartX = rawX;
            touchStartY = rawY;

            TickerUtils.sendUpdateOverlayBroadcast(this.service);
            return true;
        }

        // A tap is an ACTION_UP within 250 ms of touch down, while fully visible, more than a
        // second after the last handled tap.
        if (action == MotionEvent.ACTION_UP && time - touchDownTime < 250L && entries != null && fadeProgress == 0 && time - lastClickTime > 1000L) {
            lastClickTime = time;
            int hitX = Math.round(event.getX());
            int hitY = Math.round(event.getY());
            // A vertical stretch of more than 16 px from the down point turns the tap into a
            // cancel without opening.
            boolean largeStretch = Math.abs(rawY - touchStartRawY) > 16;

            // Uses the straight-line distance from the view origin, turned into the same
            // right-based offset as entry.position. barWidth 800 and a tap at (600, 30) give
            // distance 601 and hitPosition 199.
            int magnitude = (hitY * hitY) + (hitX * hitX);
            int dist = magnitude > 0 ? (int) Math.round(Math.sqrt(magnitude)) : magnitude;

            int hitPosition = barWidth - dist;

            Iterator iterator = entries.iterator();
            int idxHit = -1;
            while (true) {
                if (!iterator.hasNext()) {
                    index = idxHit;
                    break;
                }
                TickerEntry entry = (TickerEntry) iterator.next();
                // Picks the last scrolling entry whose start position lies beyond the tap before
                // one whose start falls short of it; with no such entry, the index stays -1.
                if (entry.scrolling) {
                    int position = entry.position;
                    if (hitPosition < position) {
                        idxHit = index;
                    }
                    if (idxHit != -1 && hitPosition > position) {
                        index = idxHit;
                        break;
                    }
                }
                index++;
            }

            TickerEntry hit;
            if (index == -1) {
                hit = null;
            } else {
                hit = (TickerEntry) entries.get(index);
            }

            if (hit != null) {
                // The notification is cancelled through a broadcast when it has a key and is
                // auto-cancel, when the tap stretched, or when there is nothing to open.
                if (hit.key != null && (hit.autoCancel || largeStretch || hit.contentIntent == null)) {
                    Intent intent = new Intent("com.meltara.notificationsticker.NOTIFICATION_LISTENER");
                    intent.putExtra("command", "cancelnotification");
                    intent.putExtra("KEY", hit.key);
                    this.service.sendBroadcast(intent);
                }

                if (!largeStretch) {
                    PendingIntent contentIntent = hit.contentIntent;
                    if (contentIntent != null) {
                        try {
                            // On API 34 and later the content intent is sent with options from
                            // ActivityOptionsHelper.allowBackgroundStart; a failed send is
                            // ignored.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                ActivityOptions opts = ActivityOptions.makeBasic();
                                ActivityOptionsHelper.allowBackgroundStart(opts);
                                contentIntent.send(opts.toBundle());
                            } else {
                                contentIntent.send();
                            }
                        } catch (Exception ignored) { }
                    }
                }
            }
            return true;
        }

        return false;
    }
}
