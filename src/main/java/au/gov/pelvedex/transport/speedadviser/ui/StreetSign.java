package au.gov.pelvedex.transport.speedadviser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import au.gov.pelvedex.transport.speedadviser.app.MLog;

public class StreetSign extends View {
	private static final String TAG = "StreetSign";

	private static final boolean MEASURE_DEBUG = false;
	
	/**
	 * The font size sought before shrinking the text to fit the view width.
	 */
	public static final int PREFERRED_TEXT_SIZE_SP = 22;
	
	private final int preferredTextSizePx;

	/**
	 * Starts empty, so drawing before setText draws nothing visible.
	 */
	private String text = "";

	public StreetSign(Context ctx) {
		super(ctx);
		
		// Calculate the pixel font size for the preferred font size.
		preferredTextSizePx = DisplayUtils.sp2Px(ctx, PREFERRED_TEXT_SIZE_SP);
		
		MLog.d(TAG, String.format("A text size of %d sp is equivalent to %d px", PREFERRED_TEXT_SIZE_SP, preferredTextSizePx));
		
		// Create the text paint object; so far the default one is sufficient, but this is here in case we need to adjust the paint.
		TextPaint preferredTextPaint = DisplayUtils.createTextPaintWithTextSize(preferredTextSizePx);
		
		Paint.FontMetricsInt metrics = preferredTextPaint.getFontMetricsInt();
	}

	/**
	 * Gets the text currently displayed.
	 * 
	 * @return The current text displayed within the StreetSign control.
	 */
	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centre_x = getWidth() / 2;
		int centre_y = getHeight() / 2;

		// The size is worked out again on every draw from the text, the preferred size and the
		// view width, so a longer name is drawn smaller.
		int textSizeToUse = DisplayUtils.findLargestTextSize(text, preferredTextSizePx, getWidth());
		TextPaint paint = DisplayUtils.createTextPaintWithTextSize(textSizeToUse);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        // The baseline sits one descent below the centre, so most of the glyph height is above the
        // vertical middle.
        canvas.drawText(text, centre_x, centre_y + metrics.descent, paint);
	}

	/**
	 * Sets the text to show.
	 * 
	 * @param text
	 *            The value to show on the StreetSign.
	 */
	public void setText(String text) {
		this.text = text;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the default View measuring. The sign has no size of its own.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
