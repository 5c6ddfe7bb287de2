/*
 * Renders notification data as a horizontally scrolling ticker strip drawn over the screen.
 * addItem turns a Bundle keyed by the constants below into a TickerItem, creating or updating it
 * by tag, caching its text widths and starting a fade by setting direction to 2. onMeasure sizes
 * the strip from Prefs and calls setRectangles, which derives the text size and allocates the
 * offscreen bitmaps that onDraw needs. Each onDraw frame paints the visible items into the scroll
 * bitmap, clips it to the rounded strip shape, places it on the view canvas, advances the scroll
 * offset and steps the transparency, invalidating itself while anything still moves.
 */
package com.meltara.notificationsticker;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

class TickerView extends LinearLayout
{
	/**
	 * Bundle keys read by addItem; absent strings come back as null and are treated as empty
	 * segments.
	 */
	static final String NOTIFICATIONSTICKER_TAG = "com.meltara.notificationsticker.tag";
	static final String NOTIFICATIONSTICKER_DATE = "com.meltara.notificationsticker.date";
	static final String NOTIFICATIONSTICKER_TITLE = "com.meltara.notificationsticker.title";
	static final String NOTIFICATIONSTICKER_BIGTEXT = "com.meltara.notificationsticker.bigtext";
	static final String NOTIFICATIONSTICKER_TEXT = "com.meltara.notificationsticker.text";
	static final String NOTIFICATIONSTICKER_INFO = "com.meltara.notificationsticker.info";
	static final String NOTIFICATIONSTICKER_SUBTEXT = "com.meltara.notificationsticker.subtext";
	static final String NOTIFICATIONSTICKER_APPNAME = "com.meltara.notificationsticker.appname";
	static final String NOTIFICATIONSTICKER_COLOR = "com.meltara.notificationsticker.color";
	static final String NOTIFICATIONSTICKER_APPICON = "com.meltara.notificationsticker.appicon";
	static final String NOTIFICATIONSTICKER_MEDIASTYLE = "com.meltara.notificationsticker.mediastyle";
	static final String NOTIFICATIONSTICKER_CONVERSATION = "com.meltara.notificationsticker.conversation";
	static final String NOTIFICATIONSTICKER_PROGRESS = "com.meltara.notificationsticker.progress";
	
	/**
	 * Optional key; when absent addItem falls back to 1 for media or progress updates, otherwise
	 * Prefs.repeat.
	 */
	static final String NOTIFICATIONSTICKER_REPEAT = "com.meltara.notificationsticker.repeat";
	
	/**
	 * Gap in pixels added after every measured text; setRectangles replaces the initial 20 with
	 * the width of "Z" at the current text size, and onDraw uses multiples of it as lead and
	 * trailing gaps around each item.
	 */
	int spacewidth = 20;
	
	/**
	 * Fade state read by the switch at the end of onDraw: 0 idle, 1 raises transparency to 255
	 * then resets the ticker, 2 lowers it to 0.
	 */
	int direction = 0;
	/**
	 * Scroll distance in pixels of the item at itemposition; grows each frame and carries the
	 * leftover distance when an item leaves the strip.
	 */
	float offsetx = 0;
	/**
	 * Kept within 0..255 by the fade switch; icons are drawn with alpha 255 minus this value, so
	 * 255 hides them.
	 */
	int transparency = 255;
	
	final Paint paint = new Paint();
	
	/**
	 * Pixels in one dp, set in Init; scales the per-frame scroll step.
	 */
	int dpsize;
	
	/**
	 * mMaskBitmap holds the opaque strip shape used as a DST_IN mask; mScrollBitmap is the
	 * offscreen strip the items are painted into. Both are created and resized in setRectangles.
	 */
	Bitmap mMaskBitmap;
	Bitmap mScrollBitmap;
	final Canvas mMaskCanvas = new Canvas();
	final Canvas mScrollCanvas = new Canvas();
	/**
	 * DST_IN keeps destination pixels only where the mask bitmap is opaque, cutting the scroll
	 * bitmap to the rounded rectangle.
	 */
	final PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	
	/**
	 * The display size is expected to be set before measuring; the scroll size is the strip
	 * derived from it in onMeasure.
	 */
	int mDisplayHeight;
	int mDisplayWidth;
	int mScrollHeight;
	int mScrollWidth;
	Rect mScrollRect;
	
	KeyguardManager mKeyguardManager;
	
	final TextPaint tp = new TextPaint(paint);
	final Rect textbounds = new Rect();
	
	Context mContext;

	/**
	 * Ticker entries in scroll order; onDraw and clearTickerItemUpdatedFlag remove entries while
	 * iterating by index.
	 */
	ArrayList<TickerItem> items;
	Rect itemrect;
	RectF temprect;
	Rect iconrect;
	/**
	 * Index of the first item drawn this frame; offsetx is measured from its start.
	 */
	int itemposition;
	
	int textcolor;
	int bordercolor;
	
	/**
	 * Text size in pixels, recomputed by setRectangles; every cached item width depends on it.
	 */
	int textheight = 10;
	String text = null;
	
	/**
	 * Unlike the other two constructors this one does not call Init, so items, the rects, dpsize
	 * and the keyguard manager stay unset until Init runs.
	 */
	public TickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public TickerView(Context context)
	{
		super(context);
		
		mContext = context;

		Init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		mContext = context;

		Init();
	}
	
	/**
	 * Uses isKeyguardLocked from API 22 on and inKeyguardRestrictedInputMode before; returns false
	 * when no KeyguardManager was obtained. onDraw draws nothing while this is true.
	 */
	boolean isDeviceLocked()
	{
		if(mKeyguardManager == null)
		{
			return false;
		}
	
		if(Build.VERSION.SDK_INT >= 22)
		{
			return mKeyguardManager.isKeyguardLocked();
		}
		else
		{
			return mKeyguardManager.inKeyguardRestrictedInputMode();
		}
	}

	/**
	 * Prepares the paint, the item list and the reusable rects; addItem and onDraw both
	 * dereference items, so this runs first. The background has alpha 0, leaving only the drawn
	 * strip visible.
	 */
	void Init()
	{
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAlpha(255);

		setBackgroundColor(0x00FFFFFF);
		
		text = "";
		
		items = new ArrayList<TickerItem>();
		itemrect = new Rect();
		mScrollRect = new Rect();
		temprect = new RectF();
		iconrect = new Rect();
		
		dpsize = StaticFunctions.convertDpToPixels(mContext, 1);
	
		mKeyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	/**
	 * Measures with the current textheight and returns the bounds width plus spacewidth, e.g.
	 * bounds of 30 px with spacewidth 12 give 42; null or empty text gives 0, so no gap is added.
	 * With bold the paint is left on the default typeface afterwards; without it the paint's
	 * current typeface is used as is.
	 */
	int getTextWidth(String text, boolean bold)
	{
		if(text == null || text.length() == 0)
		{
			return 0;
		}
		
		Rect rect = new Rect();
		paint.setTextSize(textheight);
		
		if(bold)
		{
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		paint.getTextBounds(text, 0, text.length(), rect);
		
		if(bold)
		{
			paint.setTypeface(Typeface.DEFAULT);
		}
		
		return (rect.right - rect.left) + spacewidth;
	}
	
	/**
	 * Returns its argument unchanged, including 0.
	 */
	int addWidth(int width)
	{
		if(width == 0)
		{
			return 0;
		}
		
		return width;
	}
	
	/**
	 * Caches every segment width that onDraw subtracts from the offset, so it has to rerun
	 * whenever a text or textheight changes. The bold choice mirrors onDraw: index 4 of each
	 * colour preference read via getInt; the app name is bold unless ownappcolor selects a
	 * non-bold setting.
	 */
	void setTickerItemTextsLength(TickerItem ti)
	{
		if(ti != null)
		{
			ti.titlewidth = getTextWidth(ti.title, StaticFunctions.getInt(Prefs.titlecolor, 4) > 0);
			ti.appnamewidth = getTextWidth(ti.appname, Prefs.ownappcolor ? StaticFunctions.getInt(Prefs.appcolor, 4) > 0 : true);
			
			// Body texts count only when Prefs.showtext is on or for the PREFERENCES item;
			// otherwise they are zeroed and take no scroll distance.
			if(Prefs.showtext || "PREFERENCES".equals(ti.tag))
			{
				boolean boldtext = StaticFunctions.getInt(Prefs.textcolor, 4) > 0;
				ti.bigtextwidth = getTextWidth(ti.bigtext, boldtext);
				ti.infowidth = getTextWidth(ti.info, boldtext);
				// Conversation items measure only the newly appended part that onDraw displays.
				ti.textwidth = ti.conversation ? getTextWidth(ti.displayconversationtext, boldtext) : getTextWidth(ti.text, boldtext);
				ti.subtextwidth = getTextWidth(ti.subtext, boldtext);
			}
			else
			{
				ti.bigtextwidth = 0;
				ti.infowidth = 0;
				ti.subtextwidth = 0;
				ti.textwidth = 0;
			}

			ti.datewidth = getTextWidth(ti.date, false);
			
			// iconrect is the source rectangle for drawBitmap, covering the whole icon from 0,0.
			if(ti.iconrect == null)
			{
				ti.iconrect = new Rect();
			}
			
			if(ti.icon != null)
			{
				ti.iconrect.right = ti.icon.getWidth();
				ti.iconrect.bottom = ti.icon.getHeight();
			}
		}
	}

	/**
	 * Called by setRectangles after the text size changes.
	 */
	void updateItemsWidth()
	{
		for(TickerItem ti : items)
		{
			setTickerItemTextsLength(ti);
		}
	}
	
	/**
	 * Returns the first item with this tag unless it was marked removed at least 2000 ms ago; an
	 * item stamped 1500 ms ago is still found and can be revived by addItem. A null tag yields
	 * null.
	 */
	TickerItem getTickerItem(String tag)
	{
		if(tag == null)
		{
			return null;
		}

		long akttime = System.currentTimeMillis();

		for(TickerItem ti : items)
		{
			if(tag.equals(ti.tag))
			{
				if(ti.removetime != 0 && akttime - ti.removetime >= 2000)
				{
					continue;
				}

				return ti;
			}
		}
		
		return null;
	}
	
	boolean compareStrings(String str1, String str2)
	{
		return compareStrings(str1, str2, false);
	}
	
	/**
	 * Two nulls match, one null never does. With compareforremovedchars it tests whether str1
	 * starts with str2, so ("abc", "ab") gives true.
	 */
	boolean compareStrings(String str1, String str2, boolean compareforremovedchars)
	{
		boolean str1null = str1 == null;
		boolean str2null = str2 == null;
		
		if((str1null && !str2null)
		|| (str2null && !str1null))
		{
			return false;
		}
		
		if(str1null && str2null)
		{
			return true;
		}
		
		if(compareforremovedchars)
		{
			return str1.startsWith(str2);
		}
		
		return str1.equals(str2);
	}
	
	/**
	 * True when at least one item still has repeats left and is flagged updated; onDraw starts the
	 * fade-out only when this is false.
	 */
	public boolean areItems()
	{
		if(items == null)
		{
			return false;
		}
		
		for(TickerItem ti : items)
		{
			if(ti.repeat > 0)
			{
				if(ti.updated)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * With clearnoupdated, updated non-PREFERENCES items only lose onair; every other item is
	 * stamped with removetime on the first call and dropped once a later call finds the stamp
	 * older than 5000 ms. Otherwise only the updated flag is cleared: on non-PREFERENCES items
	 * when clearprefs is false, on the PREFERENCES item alone when it is true.
	 */
	void clearTickerItemUpdatedFlag(boolean clearprefs, boolean clearnoupdated)
	{
		long akttime = System.currentTimeMillis();
		
		for(int i = 0; i < items.size(); i++)
		{
			TickerItem ti = items.get(i);
			
			if(clearnoupdated)
			{
				if(ti.updated && !"PREFERENCES".equals(ti.tag))
				{
					ti.onair = false;
				}
				else
				{
					if(ti.removetime != 0 && (akttime - ti.removetime) > 5000)
					{
						items.remove(i);
						// Step back so the element shifted into slot i is not skipped.
						i--;
					}
					
					if(ti.removetime == 0)
					{
						ti.removetime = akttime;
					}

					ti.onair = false;
				}
			}
			else
			{					
				boolean prefs = "PREFERENCES".equals(ti.tag);

				if(!prefs && !clearprefs || (clearprefs && prefs))
				{
					ti.updated = false;
				}
			}
		}
	}
	
	void addItem(Bundle data)
	{
		String tag = data.getString(NOTIFICATIONSTICKER_TAG);
		String title = data.getString(NOTIFICATIONSTICKER_TITLE);
		String info = data.getString(NOTIFICATIONSTICKER_INFO);
		String bigtext = data.getString(NOTIFICATIONSTICKER_BIGTEXT);
		String text = data.getString(NOTIFICATIONSTICKER_TEXT);
		String subtext = data.getString(NOTIFICATIONSTICKER_SUBTEXT);
		String appname = data.getString(NOTIFICATIONSTICKER_APPNAME);
		// Missing date and progress default to -1; a progress of -1 marks a non-progress
		// notification below.
		long date = data.getLong(NOTIFICATIONSTICKER_DATE, -1);
		int progress = data.getInt(NOTIFICATIONSTICKER_PROGRESS, -1);
		int color = data.getInt(NOTIFICATIONSTICKER_COLOR, 0);
		Bitmap icon = (Bitmap)data.getParcelable(NOTIFICATIONSTICKER_APPICON);
		boolean mediastyle = data.getBoolean(NOTIFICATIONSTICKER_MEDIASTYLE);
		boolean conversation = data.getBoolean(NOTIFICATIONSTICKER_CONVERSATION);
		
		// Only a live item with the same tag is found; entries stamped removed over 2 s ago are
		// ignored and a fresh one is appended.
		TickerItem ti = getTickerItem(tag);
		
		// A new entry is appended when no live item exists, or when the live one is currently
		// scrolling and any text changed, unless the update is a non-conversation progress
		// notification, which is edited in place.
		if(ti == null
		|| (ti.onair && ((!compareStrings(ti.title, title)
		|| !compareStrings(ti.bigtext, bigtext)
		|| !compareStrings(ti.info, info)
		|| !compareStrings(ti.text, text)
		|| !compareStrings(ti.subtext, subtext))
		&& !(progress != -1 && !conversation))))
		{
			int repeat = mediastyle ? 1 : Prefs.repeat;
			
			String oldconversationtext = null;
			
			if(ti != null)
			{
				if(!mediastyle && !ti.onair)
				{
					repeat = ti.repeat - 1;
				}

				if(conversation && (ti.repeat == 0 || ti.onair))
				{	
					// Keeps the previous text of the entry being replaced so that only the
					// appended part is shown.
					oldconversationtext = ti.text;
				}
			}

			ti = new TickerItem();
			ti.title = title;
			ti.bigtext = bigtext;
			ti.info = info;
			ti.text = text;
			ti.subtext = subtext;
			ti.tag = tag;
			ti.appname = appname;
			ti.icon = icon;
			ti.conversation = conversation;
			
			if(conversation)
			{
				// Old text "Hi" and new text "Hi there" display " there"; a text that does not
				// extend the old one is shown whole.
				if(text != null && oldconversationtext != null && !text.equals(oldconversationtext) && text.startsWith(oldconversationtext))
				{
					ti.displayconversationtext = text.substring(oldconversationtext.length());
				}
				else
				{
					ti.displayconversationtext = text;
				}
			}
			
			ti.removetime = 0;
			ti.color = color;
			ti.date = StaticFunctions.GetTimeString(mContext, date);
			ti.repeat = data.getInt(NOTIFICATIONSTICKER_REPEAT, repeat);
			ti.updated = true;
			// A delayed item is skipped by onDraw until the scroll restarts from offset 0, so it
			// enters from the edge instead of mid-strip.
			ti.delay = true;
			
			// The replaced on-air entry stays in the list and keeps scrolling; the new one follows
			// it.
			items.add(ti);
		}
		else
		{
			// Unchanged content only refreshes the flags; widths stay cached and no fade is
			// started.
			if(compareStrings(ti.title, title) && compareStrings(ti.bigtext, bigtext) && compareStrings(ti.info, info) && compareStrings(text, ti.text, false) && compareStrings(ti.subtext, subtext))
			{
				ti.updated = true;
				ti.removetime = 0;
				return;
			}
			
			String oldconversationtext = null;
			
			if(ti != null && conversation)
			{
				oldconversationtext = ti.text;
			}

			ti.title = title;
			ti.bigtext = bigtext;
			ti.info = info;
			ti.text = text;
			ti.subtext = subtext;
			ti.updated = true;
			// Progress updates of non-conversation items are drawn at once rather than waiting for
			// the next cycle.
			ti.delay = progress == -1 || conversation;
			ti.appname = appname;
			ti.icon = icon;
			ti.removetime = 0;
			
			if(conversation)
			{
				if(text != null && oldconversationtext != null && !text.equals(oldconversationtext) && text.startsWith(oldconversationtext))
				{
					ti.displayconversationtext = text.substring(oldconversationtext.length());
				}
				else
				{
					ti.displayconversationtext = text;
				}
			}
			
			ti.date = StaticFunctions.GetTimeString(mContext, date);
			ti.color = color;
			// Media and progress updates scroll once; other updates get Prefs.repeat, unless the
			// bundle supplies a count.
			ti.repeat = data.getInt(NOTIFICATIONSTICKER_REPEAT, mediastyle ? 1 : (progress == -1 ? Prefs.repeat : 1));
		}

		// Widths are refreshed before the next frame subtracts them.
		setTickerItemTextsLength(ti);
		
		// Starts the fade-in handled by onDraw.
		direction = 2;
    }
	
	/**
	 * itemrect keeps the whole strip while mScrollRect is inset by the border width on every side.
	 */
	public void setRectangles()
	{
		mScrollRect.set(0, 0, mScrollWidth, mScrollHeight);

		int inset = getBorder(false);
		
		itemrect.set(mScrollRect);
		mScrollRect.inset(inset, inset);
		
		// Text fills 75% of the inner height scaled by the Prefs.textheight percentage: height
		// 100, inset 5 and textheight 80 give round(90 * 0.75 * 0.8) = 54.
		textheight = Math.round(((itemrect.bottom - itemrect.top) - (inset * 2)) * 0.75f * (Prefs.textheight / 100.0f));
		
		Rect rect = new Rect();
		paint.setTextSize(textheight);
		paint.getTextBounds("Z", 0, 1, rect);
		spacewidth = rect.right - rect.left;
		
		// Bitmaps are made only once the display size is known, and reallocated only when their
		// size changed.
		if(mDisplayWidth > 0 && mDisplayHeight > 0)
		{
			if(mMaskBitmap != null)
			{
				if(mScrollWidth != mMaskBitmap.getWidth() || mScrollHeight != mMaskBitmap.getHeight())
				{
					mMaskBitmap.recycle();
					mMaskBitmap = null;
				}
			}
			
			if(mMaskBitmap == null)
			{
				mMaskBitmap = Bitmap.createBitmap(mScrollWidth, mScrollHeight, Bitmap.Config.ARGB_8888);
				mMaskCanvas.setBitmap(mMaskBitmap);
			}
			
			// Inner size plus both insets equals the full strip size.
			int scrollbmpsizeX = (mScrollRect.right - mScrollRect.left) + (inset * 2);
			int scrollbmpsizeY = (mScrollRect.bottom - mScrollRect.top) + (inset * 2);
			
			if(mScrollBitmap != null)
			{
				if(scrollbmpsizeX != mScrollBitmap.getWidth() || scrollbmpsizeY != mScrollBitmap.getHeight())
				{
					mScrollBitmap.recycle();
					mScrollBitmap = null;
				}
			}
			
			if(mScrollBitmap == null)
			{
				mScrollBitmap = Bitmap.createBitmap(scrollbmpsizeX, scrollbmpsizeY, Bitmap.Config.ARGB_8888);
				mScrollCanvas.setBitmap(mScrollBitmap);
			}
		}
		
		updateItemsWidth();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The strip defaults to display width by display height; positions 0 and 1 use the
		// Prefs.height dp height, positions 2 and 3 also take the display height as base width,
		// and any other position keeps the full display height.
		mScrollHeight = mDisplayHeight;
		mScrollWidth = mDisplayWidth;

		int height = StaticFunctions.convertDpToPixels(mContext, Prefs.height);
		
		switch(Prefs.position)
		{
			case 0:
			case 1:
				mScrollHeight = height;
				break;
				
			case 2:
			case 3:
				mScrollHeight = height;
				mScrollWidth = mDisplayHeight;
				break;
		}
		
		// Prefs.width is a percentage: 80 on a 1080 px base gives 864.
		mScrollWidth = Math.round((Prefs.width / 100.0f) * mScrollWidth);
		
		// The specs are built with width and height swapped and passed back swapped, so the view
		// is measured exactly display width by display height.
		int actWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mDisplayHeight, MeasureSpec.EXACTLY);
		int actHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mDisplayWidth, MeasureSpec.EXACTLY);
		
		setRectangles();
		
		postInvalidate();
			
		super.onMeasure(actHeightMeasureSpec, actWidthMeasureSpec);
	}
	
	/**
	 * Draws one segment with its start offset pixels left of positionX and returns its width,
	 * which the caller subtracts to place the next segment behind it. A negative offset means the
	 * segment has not reached the edge yet, so nothing is drawn and 0 is returned, leaving the
	 * offset unchanged.
	 */
	int drawScrollText(Canvas canvas, String text, int positionX, int positionY, float offset, int textwidth, int width)
	{
		if(textwidth + offset < 0
		|| offset < 0
		|| text == null
		|| text.length() == 0)
		{
			return 0;
		}
		
		if(Prefs.rtl)
		{
			// Mirrors the distance so text enters from the left: with textwidth 100 and offset 30
			// the text starts 70 px left of the left edge, showing its last 30 px.
			offset = (offset - textwidth) * -1;
		}
		
		// Outline thickness scales with text size: textheight 54 and outlinesize 35 give 5.4 px.
		StaticFunctions.DrawOutlineText(canvas, paint, text, positionX - Math.round(offset), positionY, textcolor, transparency, textheight * (Prefs.outlinesize / 350.0f), bordercolor);
		
		return textwidth;
	}
	
	/**
	 * Border width grows with strip height: border 3 on a 100 px strip gives round(3 / 30 * 100 *
	 * 0.1) = 1; addcorner also adds Prefs.roundborder.
	 */
	int getBorder(boolean addcorner)
	{
		return Math.round(((addcorner ? Prefs.roundborder : 0) + Prefs.border) / 30.0f * mScrollHeight * 0.1f);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		float offset = offsetx;
	
		boolean locked = isDeviceLocked();
	
		// Nothing is drawn while locked or while idle with no item at itemposition; only the
		// direction check at the end keeps invalidating.
		if((locked || items.size() <= itemposition) && (locked || direction == 0))
		{
			itemposition = 0;
		}
		else
		{
			// Relies on the bitmaps allocated in setRectangles.
			mScrollBitmap.eraseColor(Color.TRANSPARENT);

			boolean ismasked = false;
			boolean isdrawed = false;
			
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textheight);
			
			int backgroundcolor = Prefs.forcedarktheme ? Prefs.backgroundcolordark : Prefs.backgroundcolorlight;

			paint.setColor(StaticFunctions.getColorWithAlpha(backgroundcolor, transparency));
			
			if(mScrollRect != null)
			{
				paint.setStyle(Paint.Style.FILL);
				
				temprect.set(mScrollRect);
								
				int border = Math.round(getBorder(false));
				paint.setStrokeWidth(border);

				// The background is the rounded strip; the same shape drawn opaque into the mask
				// later cuts away text outside it.
				mScrollCanvas.drawRoundRect(temprect, (Prefs.roundborder / 100.0f) * mScrollHeight, (Prefs.roundborder / 100.0f) * mScrollHeight, paint);
				
				paint.setColor(-1);
				
				mMaskBitmap.eraseColor(Color.TRANSPARENT);
				mMaskCanvas.drawRoundRect(temprect, (Prefs.roundborder / 100.0f) * mScrollHeight, (Prefs.roundborder / 100.0f) * mScrollHeight, paint);
				
				ismasked = true;
				
				paint.setStyle(Paint.Style.FILL);
			}
			
			int positionX = mScrollRect.right;
			
			if(Prefs.rtl)
			{
				positionX = mScrollRect.left;
			}

			// Baseline sits 0.35 text heights below the middle, roughly centring the glyphs
			// vertically.
			int positionY = Math.round((mScrollHeight / 2) + 0 + (textheight * 0.35f));
			int width = mScrollRect.right - mScrollRect.left;
			
			// Stays -1 until the first item that moves decides: 1 when that leading item is no
			// longer updated, which switches to the fast speed of 25.
			int speedup = -1;
			
			int temppos = itemposition;
			
			// Walks items from itemposition, each consuming part of the offset; what remains
			// locates the next item's start.
			if(temppos < items.size())
			{
				do
				{
					TickerItem ti = items.get(temppos);
					
					float offsetbak = offset;

					// Items marked for removal, or neither on air nor updated, are not drawn.
					if((ti.onair || ti.updated) && ti.removetime == 0)
					{
						ti.onair = false;

						if(ti.repeat > 0)
						{
							// Delayed items draw nothing, which keeps them off air until the cycle
							// restarts at offset 0.
							if(!ti.delay)
							{
								if(offset >= 0)
								{
									textcolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.textcolor, 0) : StaticFunctions.getColor(Prefs.textcolor, 1);
									bordercolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.textcolor, 2) : StaticFunctions.getColor(Prefs.textcolor, 3);

									// Five spaces of lead gap before each item.
									offset -= (spacewidth * 5);

									if(ti.icon != null && iconrect != null && ti.iconrect != null)
									{
										if(Prefs.height + offset > 0 && offset > 0)
										{
											// The icon is a square 95% of the text height,
											// vertically centred on the strip middle.
											int iconwidth = Math.round(textheight * 0.95f);
											
											int i = Math.round(offset) - (Prefs.rtl ? iconwidth : 0);
											
											int x = positionX - (Prefs.rtl ? -1 : 1) * i;
											int y = positionY - Math.round(textheight / 2 + (textheight * 0.35f));
											iconrect.set(x, y, x + iconwidth, y + iconwidth);
																	
											paint.setAlpha(255 - transparency);
											mScrollCanvas.drawBitmap(ti.icon, ti.iconrect, iconrect, paint);
											
											// Gap after the icon: 1.2 icon widths in LTR, 0.8 in
											// RTL.
											offset -= iconwidth * (Prefs.rtl ? 0.80f : 1.20f);
										}
									}

									paint.setTypeface(Typeface.DEFAULT);
									
									if(Prefs.ownappcolor)
									{
										textcolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.appcolor, 0) : StaticFunctions.getColor(Prefs.appcolor, 1);
										bordercolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.appcolor, 2) : StaticFunctions.getColor(Prefs.appcolor, 3);
										
										if(StaticFunctions.getInt(Prefs.appcolor, 4) > 0)
										{
											paint.setTypeface(Typeface.DEFAULT_BOLD);
										}
									}
									else
									{
										// Without ownappcolor the app name uses the notification
										// colour, passed through RepairColor for the theme, with a
										// black or white outline.
										textcolor = ti.color;
										bordercolor = Prefs.forcedarktheme ? -16777216 : -1;
										textcolor = StaticFunctions.RepairColor(textcolor, !Prefs.forcedarktheme);
									}
									
									offset -= drawScrollText(mScrollCanvas, ti.appname, positionX, positionY, offset, ti.appnamewidth, width);

									paint.setTypeface(Typeface.DEFAULT);
									
									if(StaticFunctions.getInt(Prefs.titlecolor, 4) > 0)
									{
										paint.setTypeface(Typeface.DEFAULT_BOLD);
									}
									
									textcolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.titlecolor, 0) : StaticFunctions.getColor(Prefs.titlecolor, 1);
									bordercolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.titlecolor, 2) : StaticFunctions.getColor(Prefs.titlecolor, 3);
									
									offset -= drawScrollText(mScrollCanvas, ti.title, positionX, positionY, offset, ti.titlewidth, width);
									
									paint.setTypeface(Typeface.DEFAULT);
									
									if(Prefs.showtext || "PREFERENCES".equals(ti.tag))
									{
										textcolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.textcolor, 0) : StaticFunctions.getColor(Prefs.textcolor, 1);
										bordercolor = Prefs.forcedarktheme ? StaticFunctions.getColor(Prefs.textcolor, 2) : StaticFunctions.getColor(Prefs.textcolor, 3);

										if(StaticFunctions.getInt(Prefs.textcolor, 4) > 0)
										{
											paint.setTypeface(Typeface.DEFAULT_BOLD);
										}
										
										offset -= drawScrollText(mScrollCanvas, ti.info, positionX, positionY, offset, ti.infowidth, width);
										offset -= drawScrollText(mScrollCanvas, ti.subtext, positionX, positionY, offset, ti.subtextwidth, width);
										
										float offset2 = offset;
										offset -= drawScrollText(mScrollCanvas, ti.conversation ? ti.displayconversationtext : ti.text, positionX, positionY, offset, ti.textwidth, width);

										// When the segment drew nothing and the item is no longer
										// updated, the text is dropped, so addItem later compares
										// against null.
										if(offset2 == offset && !ti.updated)
										{
											ti.text = null;
										}

										offset2 = offset;
										offset -= drawScrollText(mScrollCanvas, ti.bigtext, positionX, positionY, offset, ti.bigtextwidth, width);
		
										if(offset2 == offset && !ti.updated)
										{
											ti.bigtext = null;
										}

										// Trailing gap of three spaces.
										offset -= drawScrollText(mScrollCanvas, "  ", positionX, positionY, offset, spacewidth * 3, width);
										
										paint.setTypeface(Typeface.DEFAULT);
									}
								}
							}
							
							// An item that moved the offset drew something and counts as on air.
							if(offsetbak != offset)
							{
								ti.onair = true;
								
								if(speedup == -1)
								{
									speedup = ti.updated ? 0 : 1;
								}

								if(ti.endcheck)
								{
									ti.endcheck = false;
								}
							}
							else
							{
								ti.onair = false;
							}

							// The delay ends once a cycle runs from offset 0.
							if(offsetx == 0 && ti.delay)
							{
								ti.delay = false;
							}

							isdrawed = true;
						}
						else if((width - offset) < 0)
						{
							itemposition++;
							offsetx = offset;
						}
					}
					else
					{
						ti.onair = false;
					}

					// CLEAR OUTSCROLLING TEXT

					if((width - offset) < 0)
					{
						// Handles each exit once: endcheck blocks a second pass unless the item is
						// off air or fully faded and no longer updated.
						if((!ti.endcheck && !ti.delay) || ((!ti.onair || transparency == 255) && !ti.updated))
						{
							// REMOVE OR COUNTDOWN ITEM

							ti.endcheck = true;
							
							if(ti.onair)
							{
								// Only a pass that was actually drawn counts against the repeat
								// budget.
								ti.repeat--;
							}

							ti.onair = false;

							if((width - offset) < 0)
							{
								offsetx = offset;
							}
							
							// Stale items are dropped and the index stepped back; updated ones
							// stay and the start index moves on, wrapping to 0 with the offset
							// reset.
							if(!ti.updated)
							{
								items.remove(temppos);
								temppos--;
								
								if(items.size() == 0)
								{
									direction = 1;
								}
							}
							else
							{
								itemposition++;
								
								if(itemposition > (items.size() - 1))
								{
									itemposition = 0;
									offsetx = 0;
								}
							}
						}
					}

					temppos++;
				}
				while(temppos < items.size());

				// The scroll step per frame is speed * dpsize / 3.25 px: speed 10 at 3 px per dp
				// gives about 9.2 px.
				int speed = Prefs.speed;
				
				if(speedup == 1)
				{
					speed = 25;
				}
				
				// STOP IF ALL DRAWED
				
				if(offset == offsetx && offsetx == 0 && direction == 0)
				{
					if(!isdrawed)
					{
						direction = 1;
					}
				}
				
				// Restart from the first item when nothing was walked, when the offset is
				// unchanged but nonzero, or when the list is empty; a restart from offset 0 also
				// starts the fade-out.
				if(!(temppos > itemposition) || (!(offsetx != offset) && !(offsetx == 0)) || items.size() <= 0)
				{
					if(offsetx == 0)
					{
						direction = 1;
					}
					
					offsetx = 0;
					itemposition = 0;
				}
				else
				{
					offsetx += speed * (dpsize / 3.25f);
				}
			}

			// Fade out once the strip has been passed or a stale item leads, unless some updated
			// item has repeats left.
			if(((offset > width) || speedup == 1) && !areItems())
			{
				direction = 1;
			}
			
			if(ismasked)
			{
				// Cuts the strip to the rounded shape drawn into the mask.
				paint.setXfermode(xferMode);
				paint.setColor(-1);
				
				mScrollCanvas.drawBitmap(mMaskBitmap, 0, 0, paint);
	
				paint.setXfermode(null);
			}
			
			// The border stroke is drawn after masking, rounded when Prefs.roundborder is set.
			if(Prefs.border > 0)
			{
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(getBorder(false));

				int bordercolor = Prefs.forcedarktheme ? Prefs.bordercolordark : Prefs.bordercolorlight;
	
				paint.setColor(StaticFunctions.getColorWithAlpha(bordercolor, transparency));
				
				if(Prefs.roundborder > 0)
				{
					mScrollCanvas.drawRoundRect(temprect, (Prefs.roundborder / 100.0f) * mScrollHeight, (Prefs.roundborder / 100.0f) * mScrollHeight, paint);
					
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(-1);
				}
				else
				{
					mScrollCanvas.drawRect(mScrollRect, paint);
					
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(-1);
				}
			}

			canvas.save();

			// Horizontally the display centre moved by (leftoffset - 50)% of the width, so
			// leftoffset 60 on 1080 px gives 648; vertically scaled by Prefs.distance / 255.
			int centerX = Math.round((Prefs.leftoffset - 50) / 100.0f * mDisplayWidth) + mDisplayWidth / 2;
			int centerY = Math.round((Prefs.distance / 255.0f * (mDisplayHeight - mScrollRect.bottom - mScrollRect.top)) + (mScrollRect.bottom - mScrollRect.top) / 2);

			// Rotation pivots on the strip centre; save and restore confine it to this bitmap.
			if(Prefs.rotation != 0)
			{
				canvas.rotate(Prefs.rotation, centerX, centerY);
			}

			canvas.drawBitmap(mScrollBitmap, centerX - (mScrollRect.right - mScrollRect.left) / 2, centerY - (mScrollRect.bottom - mScrollRect.top) / 2, paint);

			paint.setXfermode(null);
			
			canvas.restore();

			switch(direction)
			{
				// Fade-out adds 5 per frame; at 255 the ticker resets and
				// clearTickerItemUpdatedFlag(true, true) expires items that are not updated.
				case 1:
					
					if(transparency < 255)
					{
						transparency += 5;
					}
					else
					{
						direction = 0;
						offsetx = 0;
						
						itemposition = 0;
						
						clearTickerItemUpdatedFlag(true, true);
					}
					
					if(transparency > 255)
					{
						transparency = 255;
					}
		
					break;

				// Fade-in subtracts 5 per frame down to 0, then goes idle.
				case 2:

					if(transparency > 0)
					{
						transparency -= 5;
					}
					else
					{
						direction = 0;
					}
					
					if(transparency < 0)
					{
						transparency = 0;
					}
					
					break;
			}			
			
			// Schedules the next frame whenever the strip was drawn.
			invalidate();
		}

		// Keeps the fade animating even on frames that drew nothing.
		if(direction != 0)
		{
			invalidate();
		}
	}
}
