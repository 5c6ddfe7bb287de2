/*
 * Mutable record for one ticker entry: its texts, color, state flags, icon with its rectangle, and
 * an int width for appname, title, subtext, date, info, text and bigtext.
 */
package com.meltara.notificationsticker;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class TickerItem {
	int color;
	boolean conversation;
	String displayconversationtext;
	boolean delay;
	String tag;
	String appname;
	String title;
	String subtext;
	String text;
	String date;
	String info;
	String bigtext;
	int repeat;
	boolean onair;
	boolean updated;
	boolean endcheck;
	long removetime;
	Bitmap icon;
	Rect iconrect;

	int appnamewidth;
	int titlewidth;
	int subtextwidth;
	int datewidth;
	int infowidth;
	int textwidth;
	int bigtextwidth;
	
}
