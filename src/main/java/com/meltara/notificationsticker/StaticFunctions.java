/*
 * Stateless helpers shared across the app. They send broadcasts, parse semicolon-separated setting
 * strings, and convert and adjust colors. They also scale, mask and sample bitmaps, look up other
 * packages through PackageManager, and format notification times. Each method depends only on its
 * arguments and the given Context. GetTimeString builds on CheckToday, and DrawOutlineText uses
 * getColorWithAlpha for both of its passes.
 */
package com.meltara.notificationsticker;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StaticFunctions {
	/**
	 * Bundle keys for one conversation message. getMessageFromBundle needs text and time, and
	 * reads sender, sender_person, type and uri when present.
	 */
	final static String KEY_TEXT = "text";
	final static String KEY_TIMESTAMP = "time";
	final static String KEY_SENDER = "sender"; // deprecated by KEY_SENDER_PERSON
	final static String KEY_SENDER_PERSON = "sender_person"; // API28+
	final static String KEY_DATA_MIME_TYPE = "type";
	final static String KEY_DATA_URI = "uri";
	final static String KEY_EXTRAS_BUNDLE = "extras";

	/**
	 * Sends an implicit broadcast with a fixed action string; receivers registered for that action
	 * do the restart.
	 */
	static void restartScroll(Context context) {
		Intent intent = new Intent("notificationsticker.restartscroll");
		context.sendBroadcast(intent);
	}

	static void restartPreferences(Context context) {
		Intent intent = new Intent("notificationsticker.updateprefs");
		context.sendBroadcast(intent);
	}

	/**
	 * Below Android M the overlay permission is granted at install time and has no runtime check,
	 * so true is returned.
	 */
	@SuppressLint("NewApi")
	public static boolean canDrawOverlays(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return Settings.canDrawOverlays(context);
		}
	}

	/**
	 * Reads the entry at pos from a semicolon-separated list of integers; "10;20;30" with pos 1
	 * gives 20. A null string, an index past the entries or a non-numeric entry gives 0.
	 */
	static int getInt(String colors, int pos) {
		int ret = 0;
		if (colors != null) {
			String[] color = colors.split("[;]");
			if (pos < colors.length()) {
				try {
					ret = Integer.parseInt(color[pos]);
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Same lookup as getInt, but the entry is parsed with Color.parseColor. "#FF0000;#00FF00" with
	 * pos 1 gives opaque green; any failure leaves opaque mid grey.
	 */
	public static int getColor(String colors, int pos) {
		int ret = 0xFF808080;
		if (colors != null) {
			String[] color = colors.split("[;]");
			if (pos < colors.length()) {
				try {
					ret = Color.parseColor(color[pos]);
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Pads each channel to two lowercase hex digits, so 0x0A0B0C0D becomes "#0a0b0c0d" and not
	 * "#abcd".
	 */
	public static String convertToARGB(int color) {
		String alpha = Integer.toHexString(Color.alpha(color));
		String red = Integer.toHexString(Color.red(color));
		String green = Integer.toHexString(Color.green(color));
		String blue = Integer.toHexString(Color.blue(color));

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
	 * Returns null without trying when the package is null or the id is 0. Creation errors are
	 * printed and also give null.
	 */
	@SuppressLint("NewApi")
	static Icon getIconFromPackage(String packagename, int id) {
		Icon icon = null;
		if (packagename != null && id != 0) {
			try {
				icon = Icon.createWithResource(packagename, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return icon;
	}

	/**
	 * Reads a string resource of another installed package. An unknown package or id prints the
	 * error and returns null.
	 */
	@SuppressLint("NewApi")
	static String getStringFromPackage(Context context, String packagename, int id) {
		String ret = null;
		if (packagename != null && id != 0) {
			try {
				PackageManager manager = context.getPackageManager();
				Resources resources = manager.getResourcesForApplication(packagename);
				ret = resources.getString(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Shrinks a bitmap to fit a maxwidth square and keeps its aspect ratio. With force set, both
	 * sides start at maxwidth, so even a non-square source comes out as a maxwidth square. Without
	 * force, a 200x100 source with maxwidth 50 has aspect 2, so it becomes 50x25.
	 */
	public static Bitmap getGridBitmap(Bitmap inpBitmap, int color, int maxwidth, boolean force) {
		if (inpBitmap == null) {
			return null;
		}

		int width = maxwidth;
		int height = maxwidth;

		if (!force) {
			width = inpBitmap.getWidth();
			height = inpBitmap.getHeight();
		}

		if (width == 0 || height == 0) {
			return null;
		}

		float aspectRatio = width / (float) height;

		Bitmap output;
		int maxx = maxwidth;
		int maxy = maxwidth;
		// Only a source strictly smaller on both sides is returned as the same object; a side
		// exactly equal to maxwidth still gets a copy.
		if (width < maxx && height < maxy) {
			return inpBitmap;
		}

		Rect srcrect = new Rect(0, 0, inpBitmap.getWidth(), inpBitmap.getHeight());

		// Width is clamped first and height follows from the ratio. The second check then catches
		// tall sources whose height still exceeds the limit.
		if (width > maxx) {
			width = maxx;
			height = Math.round(width / aspectRatio);
		}
		if (height > maxy) {
			height = maxy;
			width = Math.round(height * aspectRatio);
		}

		try {
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return inpBitmap;
		}
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);

		canvas.drawBitmap(inpBitmap, srcrect, rect, paint);

		return output;
	}

	/**
	 * Clamps the HSV value at 0.6 and keeps hue and saturation: on a dark background the value is
	 * raised to at least 0.6, on a light one lowered to at most 0.6. The result is always opaque.
	 */
	static int RepairColor(int color, boolean darkbackground) {
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);

		if (darkbackground && hsv[2] < 0.6f) {
			hsv[2] = 0.6f;
		}
		if (darkbackground == false && hsv[2] > 0.6f) {
			hsv[2] = 0.6f;
		}

		return Color.HSVToColor(hsv);
	}

	/**
	 * Returns null when the package is not installed or is disabled.
	 */
	public static String GetAppName(Context context, String packagename) {
		String name = null;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(packagename, 0);
		} catch (final Exception e) {
			return name;
		}

		if (ai != null) {
			if (ai.enabled == false) {
				return name;
			}

			CharSequence s = pm.getApplicationLabel(ai);
			if (s != null) {
				name = s.toString();
			}
		}
		return name;
	}

	/**
	 * Returns null for an unknown package. An OutOfMemoryError while loading the icon is caught
	 * and also gives null. The adapter calls this from its background task.
	 */
	public static Drawable GetAppIcon(Context context, String packagename) {
		Drawable drawable = null;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(packagename, 0);
			if (ai == null) {
				return null;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		try {
			drawable = pm.getApplicationIcon(ai);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return drawable;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		// Handle Bitmap
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		// Draw any other drawable into a new bitmap
		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Filtering the bitmap down to one pixel blends all its pixels into a single average-like
	 * color. The alpha byte is forced to 0xFF, so a translucent icon still gives an opaque color.
	 * A null icon keeps the default grey.
	 */
	static int GetColorFromIcon(Drawable icon) {
		int color = Color.rgb(100, 100, 100);

		if (icon != null) {
			Bitmap iconbitmap = drawableToBitmap(icon);
			if (iconbitmap != null) {
				iconbitmap = Bitmap.createScaledBitmap(iconbitmap, 1, 1, true);
			}
			if (iconbitmap != null) {
				color = 0xff000000 | iconbitmap.getPixel(0, 0);
			}
		}
		return color;
	}

	/**
	 * Divides by the density relative to the 160 dpi baseline; at 320 dpi, 100 px becomes 50 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Rounded to whole pixels; 10 dp at 480 dpi gives 30 px.
	 */
	public static int convertDpToPixels(Context context, int dp) {
		// Convert the dps to pixels, based on screen density
		return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	public static void SetViewVisibility(View view, int item, int value) {
		if (view != null) {
			View x = view.findViewById(item);
			if (x != null) {
				x.setVisibility(value);
			}
		}
	}

	/**
	 * Crops a square of the shorter side from the top-left corner of the source, so a 120x80
	 * source yields 80x80. The mask is drawn first in the given color: a rounded rectangle with
	 * radius pixels, or a full circle when asmilies is true. SRC_IN then keeps source pixels only
	 * inside the mask, scaled by the mask's alpha.
	 */
	public static Bitmap getRoundedBitmap(Bitmap inpBitmap, int pixels, int color, boolean asmilies) {
		int inpwidth = inpBitmap.getWidth();
		int inpheight = inpBitmap.getHeight();

		int outwidth;
		int outheight;

		if (inpwidth <= inpheight) {
			outwidth = inpwidth;
			outheight = inpwidth;
		} else {
			outwidth = inpheight;
			outheight = inpheight;
		}

		Bitmap output = Bitmap.createBitmap(outwidth, outheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		Rect rect = new Rect(0, 0, outwidth, outheight);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		if (asmilies == false) {
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		} else {
			canvas.drawArc(rectF, 0, 360, true, paint);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(inpBitmap, rect, rect, paint);

		return output;
	}

	@SuppressLint("NewApi")
	static boolean IsNoDisturbMode(Context context) {
		boolean no_dnd = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL) {
				no_dnd = true;
			}
		}

		return no_dnd;
	}

	public static void CancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(notificationId);
	}

	/**
	 * Needs a non-null bundle with text and time; without them the result is null. The sender is
	 * read as a CharSequence below Android P and as a Person from P on. Data is attached only when
	 * both MIME type and URI are present. A sender or URI entry of the wrong type fails its cast,
	 * and the result becomes null.
	 */
	@SuppressLint("NewApi")
	static Notification.MessagingStyle.Message getMessageFromBundle(Bundle bundle) {
		Notification.MessagingStyle.Message msg = null;

		try {
			if(bundle.containsKey(KEY_TEXT) && bundle.containsKey(KEY_TIMESTAMP)) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
					msg = new Notification.MessagingStyle.Message(bundle.getCharSequence(KEY_TEXT),
							bundle.getLong(KEY_TIMESTAMP), bundle.getCharSequence(KEY_SENDER));
				}
				else {
					msg = new Notification.MessagingStyle.Message(bundle.getCharSequence(KEY_TEXT),
							bundle.getLong(KEY_TIMESTAMP), (Person) bundle.getParcelable(KEY_SENDER_PERSON));
				}

				if(bundle.containsKey(KEY_DATA_MIME_TYPE) && bundle.containsKey(KEY_DATA_URI)) {
					msg.setData(bundle.getString(KEY_DATA_MIME_TYPE), (Uri) bundle.getParcelable(KEY_DATA_URI));
				}
			}
		}
		catch(ClassCastException e) {
			msg = null;
		}
		return msg;
	}

	/**
	 * Exact, case-sensitive match against the package list; "a.b;c.d" contains "c.d" but not "c".
	 */
	static boolean isInSelectedApps(String selectedapps, String packageName) {
		if (selectedapps == null || selectedapps.length() == 0 || packageName == null || packageName.length() == 0) {
			return false;
		}
		String[] list = selectedapps.split("[;]");
		for (String item : list) {
			if (packageName.equals(item)) {
				return true;
			}
		}
		return false;
	}

	static boolean isCurrentNightMode(Context context) {
		int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

		return (mode & Configuration.UI_MODE_NIGHT_YES) != 0;
	}

	public static String GetString(Context context, int resId) {
		String ret = context.getResources().getString(resId);
		return ret;
	}

	static void RunAppBroadcast(Context context, String packagename, String appname) {
		Intent intent = new Intent(context, TickerReceiver.class);
		intent.setAction("PULLMEAPP.RUNAPP");
		intent.putExtra("PACKAGENAME", packagename);
		intent.putExtra("APPNAME", appname);
		context.sendBroadcast(intent);
	}

	/**
	 * A null listener leaves the button's current one in place, and visibility -1 leaves its
	 * visibility unchanged.
	 */
	static void SetButtonListeners(View view, View.OnClickListener clicklistener, View.OnLongClickListener longclicklistener, int buttonid, int visibility) {
		if (view != null) {
			Button button = (Button) view.findViewById(buttonid);
			if (button != null) {
				if (clicklistener != null) {
					button.setOnClickListener(clicklistener);
				}
				if (longclicklistener != null) {
					button.setOnLongClickListener(longclicklistener);
				}
				if (visibility != -1) {
					button.setVisibility(visibility);
				}
			}
		}
	}

	/**
	 * An id of -1 means v itself is the TextView; any other id is looked up inside v.
	 */
	public static void setItemText(View v, int id, String s) {
		if (v != null) {
			TextView tv;
			if (id == -1) {
				tv = (TextView) v;
			} else {
				tv = (TextView) v.findViewById(id);
			}
			if (tv != null) {
				tv.setText(s);
			}
		}
	}

	/**
	 * Multiplies the color's own alpha by (1 - prevalpha/255). With an opaque color and prevalpha
	 * 51, alpha becomes round(0.8*255) = 204. prevalpha 0 keeps the color; 255 makes it fully
	 * transparent.
	 */
	static int getColorWithAlpha(int color, int prevalpha) {
		int a = (color & 0xFF000000) >>> 24;
		a = Math.round((1 - prevalpha / 255f) * a);
		color = (color & 0x00FFFFFF) | (a << 24);
		return color;
	}

	/**
	 * A width of 0 or less draws only the fill. A width above 0.01 draws the stroke, then the fill
	 * over it, which hides the stroke's inner half. A width in between draws the fill, then the
	 * stroke on top. The passed paint keeps the last style and color set here.
	 */
	public static void DrawOutlineText(Canvas canvas, Paint paint, String text, float x, float y, int color, int alpha, float outlinewidth, int outlinecolor) {
		boolean textdrawed = false;

		if (outlinewidth <= 0.01f) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getColorWithAlpha(color, alpha));
			canvas.drawText(text, x, y, paint);
			textdrawed = true;
		}

		if (outlinewidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(outlinewidth);
			paint.setColor(getColorWithAlpha(outlinecolor, alpha));
			canvas.drawText(text, x, y, paint);

			if (textdrawed == false) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(getColorWithAlpha(color, alpha));
				canvas.drawText(text, x, y, paint);
			}
		}
	}

	static String getHourFormat(Context context) {
		// h counts hours 1-12.
		return DateFormat.is24HourFormat(context) ? "H:mm" : "h:mm a";
	}

	/**
	 * The stream is closed automatically. Any failure gives null, and the bitmap is decoded at
	 * full size.
	 */
	public static Bitmap getBitmapFromURI(Context context, Uri uri) {
		Bitmap ret = null;
		try (InputStream input = context.getContentResolver().openInputStream(uri)) {
			if (input != null) {
				ret = BitmapFactory.decodeStream(input);
			}
		} catch (Exception ignore) {
		}
		return ret;
	}

	/**
	 * The year and the day of year are compared. Returns null when the time is neither today nor yesterday.
	 * Without times, the pattern is just the quoted word.
	 */
	static SimpleDateFormat CheckToday(Context context, Calendar akttime, Calendar smstime, boolean times) {

		SimpleDateFormat dt = null;
		String s1 = "";
		if (times) {
			s1 = StaticFunctions.getHourFormat(context);
		}
		String dont = "";
		if (times == false) {
			dont = "'" + GetString(context, R.string.today) + "'";
		}
		// Stepping back one day lets Calendar cross year boundaries: on January 1 it lands on
		// December 31 of the previous year, which is why YEAR is compared too.
		Calendar yesterday = (Calendar) akttime.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (akttime.get(Calendar.YEAR) == smstime.get(Calendar.YEAR) && akttime.get(Calendar.DAY_OF_YEAR) == smstime.get(Calendar.DAY_OF_YEAR)) {
			// With times, today's pattern is only the hour format, such as "14:05" in 24-hour
			// mode. Yesterday's pattern puts the quoted word straight before the time, with no
			// separator.
			dt = new SimpleDateFormat(dont + s1, Locale.getDefault());
		} else {
			if (yesterday.get(Calendar.YEAR) == smstime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smstime.get(Calendar.DAY_OF_YEAR)) {
				dt = new SimpleDateFormat("'" + GetString(context, R.string.yesterday) + "'" + s1, Locale.getDefault());
			}
		}

		return dt;
	}

	/**
	 * Non-positive times give null. Today and yesterday use CheckToday's pattern; any other date,
	 * past or future, falls back to short weekday, day and two-digit month, such as "Tue 5.03".
	 */
	static String GetTimeString(Context context, long time) {
		if (time <= 0) {
			return null;
		}

		Calendar smstime = Calendar.getInstance();
		smstime.setTimeInMillis(time);

		Calendar akttime = Calendar.getInstance();
		SimpleDateFormat dt = CheckToday(context, akttime, smstime, true);
		if (dt == null) {
			dt = new SimpleDateFormat("EE d.MM", Locale.getDefault());
		}

		return dt.format(smstime.getTime());
	}
}
