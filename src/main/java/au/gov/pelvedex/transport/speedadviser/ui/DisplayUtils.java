/*
 * Static helpers the screens share: unit conversions through the current display metrics, a
 * shadowed centred text paint and a shrink-to-fit search built on it, main-thread and orientation
 * checks, and the API gate for edge-to-edge drawing. Nothing is cached, so every call reads the
 * metrics or Looper afresh.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Conversions between density-independent and real pixels, text fitting and display queries
 * shared by the screens.
 */
public class DisplayUtils {

	public static int dp2Px(Context context, int dp) {
		// applyDimension multiplies by the display density before rounding; at density 2.75, 16 dp
		// gives 44 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static int sp2Px(Context context, int sp) {
		// Sp also folds in the user's font scale, so the same number can give more pixels than
		// dp2Px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * White, anti-aliased text centred on the x it is drawn at, with a dark shadow so that it
	 * reads over both the day and the night wallpaper.
	 */
	public static TextPaint createTextPaintWithTextSize(int textSizePx) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSizePx);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		return paint;
	}

	/**
	 * Returns the largest text size, at most startPx, at which text fits within maxWidthPx. A
	 * width of 0 or less, as before the first layout, gives startPx.
	 */
	public static int findLargestTextSize(String text, int startPx, int maxWidthPx) {
		int size = startPx;
		if (maxWidthPx > 0) {
			TextPaint paint = createTextPaintWithTextSize(size);
			// Shrinks one pixel per step and stops at 1, so a text that never fits returns 1
			// rather than zero or a negative size.
			while (size > 1 && paint.measureText(text) > maxWidthPx) {
				paint.setTextSize(--size);
			}
		}
		return size;
	}

	public static boolean isUIThread() {
		// A thread with no Looper gets null from myLooper, so it counts as not the UI thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static String orientationAsStr(int orientation) {
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				return "portrait";
			case Configuration.ORIENTATION_LANDSCAPE:
				return "landscape";
			default:
				return "undefined";
		}
	}

	public static boolean isPortrait(int orientation) {
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Edge-to-edge drawing is used where the window insets API it relies on exists (API 30).
	 */
	public static boolean enableEdgeToEdgeUISupport() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	public static Point getDisplaySizeDp(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Dividing pixels by density gives dp, e.g. 1080 px at density 3 is 360 dp.
		return new Point(Math.round(metrics.widthPixels / metrics.density),
				Math.round(metrics.heightPixels / metrics.density));
	}
}
