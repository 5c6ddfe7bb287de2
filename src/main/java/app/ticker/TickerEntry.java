package app.ticker;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One notification on the ticker bar. Each width field goes with the text field that shares its
 * prefix; TickerView fills them in updateMetrics.
 */
public final class TickerEntry {
    public String tag;
    public String key;
    public String appName;
    public String title;
    public String info;
    public String text;
    public String subText;
    public String bigText;
    public String conversationText;
    public String timeText;
    public boolean conversation;
    public PendingIntent contentIntent;
    public boolean autoCancel;
    public Bitmap appIcon;
    public Bitmap largeIcon;
    public Rect iconSource;
    public int color;
    /** Post time; media entries get Long.MAX_VALUE so that they sort first. */
    public long postTime;
    public long removedAt;
    public int repeat;

    public boolean active;
    public boolean fresh;
    public boolean scrolling;
    public boolean shown;
    public float fadeAlpha;
    public float fadeStep;
    public float startX;
    public float endX;
    public float contentWidth;
    public int position;
    public int dotColor;
    public int dotFade;

    public int appNameWidth;
    public int titleWidth;
    public int infoWidth;
    public int textWidth;
    public int subTextWidth;
    public int bigTextWidth;
    public int timeWidth;
}
