package au.gov.pelvedex.transport.speedadviser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import au.gov.pelvedex.transport.speedadviser.app.MLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SpeedLimitSign is a graphical representation of a speed limit sign, and may optionally show the current speed as read from the GPS device. The size of the text to show within the Speed Limit Sign is set proportional to the physical size of the view.
 */
public class SpeedLimitSign extends View {

	private static final String TAG = "SpeedLimitSign";

	private static final boolean MEASURE_DEBUG = false;

	private static final int CURRENT_SPEED_FONT_SIZE_SP = 30;

	private static final int BACKGROUND_CIRCLE_FILL_ALPHA = 0xD8;

	/**
	 * Pixels the ring is pulled in from the view edge, so its antialiased outer edge is not
	 * clipped.
	 */
	private static final int ANTIALIAS_ALLOWANCE = 2;

	/**
	 * If true, shows the current speed underneath the speed limit sign. Based on device configuration.
	 */
	private final boolean showCurrentSpeed;

	/**
	 * The desired thickness of the red ring (aka annulus) around the current speed limit. This value is calculated as
	 * roughly 1/20th of the diameter of the view itself.
	 */
	private int annulusStrokeWidthPx;

	/**
	 * The size of the speed limit font.
	 */
	private int speedLimitFontSizePx;

	/**
	 * Fixed at construction from sp. The speed limit font size, by contrast, is worked out again
	 * on every draw.
	 */
	private final int currentSpeedFontSizePx;

	/**
	 * If true, the sign is dim and not highly visible.
	 */
	private boolean dim;

	/**
	 * The speed limit to show on the sign.
	 */
	private int speedLimit;

	/**
	 * Cache of speed limit font sizes, keyed by the available space inside the annulus.
	 */
	private final Map<Integer, Integer> fontSizeCache = new HashMap<Integer, Integer>();

	/**
	 * The speed to show.
	 */
	private int currentSpeed;

	/**
	 * The interval, in milliseconds, at which the sign flashes when overspeeding.
	 */
	private final int overspeedFlashMillis;

	/**
	 * If true, the sign will be render in the inverse style (i.e. flashing) and false otherwise.
	 */
	private boolean inverse;

	/**
	 * Bound to the thread that constructs the view. Timer ticks are posted through it so view
	 * state only changes on that thread.
	 */
	private final Handler callbackHandler = new Handler();

	/**
	 * For controlling the pulsing of the sign.
	 */
	private Timer pulseTimer;

	/**
	 * The colour to flash the sign when overspeeding.
	 */
	private final int overspeedFlashColor;

	private PulseTimerTask pulseTimerTask;

	/**
	 * Creates a new SpeedSign.
	 * 
	 * @param ctx
	 *            The context.
	 * @param showCurrentSpeed
	 *            For those devices for which the current speed shall always be displayed.
	 * @param overspeedFlashColorString
	 *            The color of the flashing sign to show overspeeding, as accepted by Color.parseColor.
	 * @param overspeedFlashMillis
	 *            How long the flash lasts for to indicate overspeeding.
	 */
	public SpeedLimitSign(Context ctx, boolean showCurrentSpeed, String overspeedFlashColorString,
			int overspeedFlashMillis) {
		// Call the base class constructor.
		super(ctx);

		// Initialise variables.
		this.currentSpeed = -1;
		// The sign starts dim. A value of -1 for the limit or the current speed means nothing is
		// known yet: the limit draws as "?" and the current speed is not drawn.
		this.dim = true;
		this.speedLimit = -1;
		this.showCurrentSpeed = showCurrentSpeed;

		// Convert the font size to pixels.
		this.currentSpeedFontSizePx = DisplayUtils.sp2Px(ctx, CURRENT_SPEED_FONT_SIZE_SP);

		this.overspeedFlashMillis = overspeedFlashMillis;
		// Color.parseColor throws IllegalArgumentException for an unrecognised string, so a bad
		// colour value fails construction.
		this.overspeedFlashColor = Color.parseColor(overspeedFlashColorString);
	}

	/**
	 * Creates the background paint, based on the 'inverse' field of the sign.
	 * 
	 * @return A translucent background paint for the sign.
	 */
	private Paint createBackgroundCirclePaint() {
		// Create the paint object.
		Paint paint = new Paint();

		// Do we use white or the flash color?
		int colour;
		// Each pulse tick flips inverse, which swaps the fill between white and the flash colour.
		if (inverse) {
			colour = overspeedFlashColor;
		} else {
			colour = Color.WHITE;
		}
		paint.setColor(colour);

		// Anti alias.
		paint.setAntiAlias(true);

		// 0 dim - 255 not dim.
		paint.setAlpha(BACKGROUND_CIRCLE_FILL_ALPHA);

		return paint;
	}

	/**
	 * Creates a paint for an annulus ring around the speed limit text.
	 * 
	 * @return A paint object for the annulus.
	 */
	private Paint createAnnulusPaint() {
		Paint paint = new Paint();

		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		// Uses the same alpha as the fill, so the ring and the fill share one translucency.
		paint.setAlpha(BACKGROUND_CIRCLE_FILL_ALPHA);

		paint.setStyle(Paint.Style.STROKE);
		// The width is read when the paint is created, so onDraw must set annulusStrokeWidthPx
		// before calling this method.
		paint.setStrokeWidth(annulusStrokeWidthPx);

		return paint;
	}

	private Paint createCurrentSpeedPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.GRAY);

		paint.setTextSize(currentSpeedFontSizePx);

		Typeface typeface = Typeface.DEFAULT_BOLD;
		paint.setTypeface(typeface);

		paint.setTextAlign(Paint.Align.CENTER);

		return paint;
	}

	private Paint createSpeedLimitPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int color = isDim() ? Color.GRAY : Color.BLACK;
		paint.setColor(color);

		paint.setTextSize(speedLimitFontSizePx);

		Typeface typeface = Typeface.DEFAULT_BOLD;
		paint.setTypeface(typeface);

		paint.setTextAlign(Paint.Align.CENTER);

		return paint;
	}

	/**
	 * Gets the current SpeedLimitSign state as a token object.
	 * 
	 * @return The current state of the speed sign.
	 */
	public SpeedLimitSignStateToken getStateAsToken() {
		// pulsing comes from whether a timer exists. The current inverse phase is not captured.
		return new SpeedLimitSignStateToken(isDim(), isPulsing(), speedLimit, currentSpeed);
	}

	/**
	 * Sets the screen state from the provided token object.
	 * 
	 * @param token
	 *            The state that the sign should be set to.
	 */
	public void setStateFromToken(SpeedLimitSignStateToken token) {
		setDim(token.dim);
		setSpeedLimit(token.speedLimit);
		setCurrentSpeed(token.currentSpeed);

		// A token with pulsing false does not stop a pulse that is running. Only a true value
		// changes the pulse state.
		if (token.pulsing) {
			startPulse();
		}
	}

	/**
	 * Animation support.
	 */
	private final class PulseTimerTask extends TimerTask {

		/**
		 * Runs on callbackHandler's thread, not the timer thread. The isPulsing check drops ticks
		 * that arrive after stopPulse, so inverse stays false.
		 */
		private final Runnable callbackRunnable = new Runnable() {
			@Override
			public void run() {
				MLog.d(TAG, "Into PulseTimerTask.run() with isUIThread=" + DisplayUtils.isUIThread());

				if (isPulsing()) {
					inverse = !inverse;
					invalidate();
				}
			}
		};

		@Override
		public void run() {
			callbackHandler.post(callbackRunnable);
		}
	}

	/**
	 * Initialises the text size variables. Note that this method must be called in onDraw and not in the constructor, since only in
	 * onDraw will the size of the component be known.
	 */
	private void initTextSizes() {
		// Work out the space available for the speed limit text.
		int scaledLimitMinDimension = Math.min(getWidth(), getHeight()) / 2 - annulusStrokeWidthPx;

		// Have we already cached this font size?
		Integer foundFontSize = fontSizeCache.get(scaledLimitMinDimension);
		// The key is half the smaller side minus the ring width. For a 400x300 view with a 15 px
		// ring, that is 150 - 15 = 135. The ring width is the one onDraw has just set.
		if (foundFontSize != null) {
			speedLimitFontSizePx = foundFontSize;
			return;
		}

		// Whatever happens, we'll store the final value into the cache. The math to calculate it is expensive.
		int finalSpeedLimitFontSize = DisplayUtils.findLargestTextSize("88", 600, scaledLimitMinDimension);
		// The size is always measured with the sample "88" from a 600 px start, so the font does
		// not change when the limit value changes.
		fontSizeCache.put(scaledLimitMinDimension, finalSpeedLimitFontSize);

		speedLimitFontSizePx = finalSpeedLimitFontSize;
	}

	public int getSpeedLimit() {
		return speedLimit;
	}

	public boolean isDim() {
		return dim;
	}

	public boolean isPulsing() {
		// stopPulse sets pulseTimer to null, which is the only way this returns false again.
		return pulseTimer != null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Calculate the centre.
		int centre_x = getWidth() / 2;
		int centre_y = getHeight() / 2;

		// Draw the translucent background circle.
		int minDimension = Math.min(getWidth(), getHeight());

		// The annulus width must be based on the final view's dimension. It is about 1/20th of the view size.
		annulusStrokeWidthPx = minDimension / 20;

		// Initialise all text sizes. Must be done in onDraw because it relies on the physical size of the view, which will only be known the first time onDraw is called.
		initTextSizes();

		// Get the radius of the circle.
		int radius = minDimension / 2;

		// Creates the painter for the background circle.
		Paint backgroundCirclePaint = createBackgroundCirclePaint();

		// Draw the circle.
		canvas.drawCircle(centre_x, centre_y, radius - annulusStrokeWidthPx, backgroundCirclePaint);

		// The ring is centred half a stroke plus the allowance inside the edge. For a smaller side
		// of 300: stroke 15, ring radius 150 - 7 - 2 = 141, outer edge 148.5, inner edge 133.5.
		// The fill radius of 135 runs under the ring.
		float strokeWidth = annulusStrokeWidthPx;
		canvas.drawCircle(centre_x, centre_y, radius - (float) Math.floor(strokeWidth / 2) - ANTIALIAS_ALLOWANCE,
				createAnnulusPaint());

		// Creates the paint for the speed limit text.
		Paint speedLimitPaint = createSpeedLimitPaint();

		// Draw the limit (vertically - centre the text). Handle the case when we don't have a speed limit yet.
		String speedLimitString = (speedLimit == -1) ? "?" : Integer.toString(speedLimit);

		// Do the vertical offsetting.
		Paint.FontMetricsInt metrics = speedLimitPaint.getFontMetricsInt();
		// ascent is negative and descent positive, so subtracting their mean centres the glyph box
		// on centre_y. For ascent -40 and descent 10, py = centre_y + 15.
		int py = centre_y - (metrics.ascent + metrics.descent) / 2;
		canvas.drawText(speedLimitString, centre_x, py, speedLimitPaint);

		// The current speed is drawn only when it is enabled for the device and a speed is known.
		if (showCurrentSpeed && currentSpeed != -1) {

			String currentSpeedString = Integer.toString(currentSpeed);

			Paint currentSpeedPaint = createCurrentSpeedPaint();

			// Place the current speed below the speed limit, offset by its own half-height plus padding.
			Paint.FontMetricsInt currentSpeedMetrics = currentSpeedPaint.getFontMetricsInt();
			int currentSpeedBaseline = (currentSpeedMetrics.ascent + currentSpeedMetrics.descent) / 2;

			// Moves the baseline down by half the current speed's own height, then by 25 dp of
			// padding below the limit text.
			py = py - currentSpeedBaseline;

			final int CURRENT_SPEED_OFFSET_VERTICAL_PADDING_DP = 25;
			py += DisplayUtils.dp2Px(getContext(), CURRENT_SPEED_OFFSET_VERTICAL_PADDING_DP);

			canvas.drawText(currentSpeedString, centre_x, py, currentSpeedPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int finalWidth, finalHeight;
		// When only one side is constrained, the sign is made square. When both are constrained,
		// both sizes are kept as given and onDraw uses the smaller one.
		switch (widthMode) {
			case MeasureSpec.UNSPECIFIED: {
				switch (heightMode) {
					case MeasureSpec.UNSPECIFIED: {
						// Use an 'optimal' default screen size. This can be set arbitrarily, but must be
						// implemented at least in order to avoid exceptions.
						DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
						// With no constraint at all, the smaller screen dimension is used for both
						// sides.
						int size = Math.min(metrics.heightPixels, metrics.widthPixels);

						finalWidth = size;
						finalHeight = size;
						break;
					}
					case MeasureSpec.EXACTLY: {
						// The provided size is what we keep our height at.
						finalWidth = heightSize;
						finalHeight = heightSize;
						break;
					}
					case MeasureSpec.AT_MOST: {
						// The provided size is the maximum that we must not surpass.
						finalWidth = heightSize;
						finalHeight = heightSize;
						break;
					}
					default: {
						// MeasureSpec has only three modes, so these defaults fall back to 0 x 0.
						finalWidth = finalHeight = 0;
						break;
					}
				}
				break;
			}
			case MeasureSpec.EXACTLY: {
				switch (heightMode) {
					case MeasureSpec.UNSPECIFIED: {
						// The provided exact size is the value that we keep.
						finalWidth = widthSize;
						finalHeight = widthSize;
						break;
					}
					case MeasureSpec.EXACTLY: {
						// Both modes are specified; keep both sizes as given.
						finalWidth = widthSize;
						finalHeight = heightSize;
						break;
					}
					case MeasureSpec.AT_MOST: {
						// Both modes are specified; keep both sizes as given.
						finalWidth = widthSize;
						finalHeight = heightSize;
						break;
					}
					default: {
						finalWidth = finalHeight = 0;
						break;
					}
				}
				break;
			}
			case MeasureSpec.AT_MOST: {
				switch (heightMode) {
					case MeasureSpec.UNSPECIFIED: {
						// The provided at most size is used as the size.
						finalWidth = widthSize;
						finalHeight = widthSize;
						break;
					}
					case MeasureSpec.EXACTLY: {
						// Both modes are specified; keep both sizes as given.
						finalWidth = widthSize;
						finalHeight = heightSize;
						break;
					}
					case MeasureSpec.AT_MOST: {
						// Both modes are specified; keep both sizes as given.
						finalWidth = widthSize;
						finalHeight = heightSize;
						break;
					}
					default: {
						finalWidth = finalHeight = 0;
						break;
					}
				}
				break;
			}
			default: {
				finalWidth = finalHeight = 0;
				break;
			}
		}

		// onMeasure must always report its result through setMeasuredDimension.
		setMeasuredDimension(finalWidth, finalHeight);
	}

	public void setCurrentSpeed(int currentSpeed) {
		this.currentSpeed = currentSpeed;

		// If we show the current speed underneath the sign, we must invalidate the sign.
		if (showCurrentSpeed) {
			invalidate();
		}
	}

	public void setDim(boolean dim) {
		this.dim = dim;

		// The color of the sign paints changing means that invalidate is required.
		invalidate();
	}

	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;

		// Since the current speed limit has changed, must re-draw.
		invalidate();
	}

	public synchronized void startPulse() {
		MLog.d(TAG, "Starting pulse");

		// Restarting cancels the old timer so only one ticks at a time. inverse is not reset here,
		// so the flash continues from its current phase.
		if (pulseTimer != null) {
			pulseTimer.cancel();
			pulseTimer.purge();
		}

		// A cancelled Timer cannot take new tasks, so each start creates a new one.
		// scheduleAtFixedRate throws unless overspeedFlashMillis is positive.
		pulseTimer = new Timer();
		pulseTimerTask = new PulseTimerTask();

		// Toggle the sign immediately and then every overspeedFlashMillis.
		pulseTimer.scheduleAtFixedRate(pulseTimerTask, 0, overspeedFlashMillis);
	}

	public synchronized void stopPulse() {
		MLog.d(TAG, "Stopping pulse");

		if (pulseTimer != null) {
			pulseTimer.cancel();
			pulseTimer.purge();
		}
		pulseTimer = null;

		if (pulseTimerTask != null) {
			pulseTimerTask.cancel();
		}
		pulseTimerTask = null;

		// Leaves the sign in its normal white state. A tick that was already posted is dropped by
		// the isPulsing check.
		inverse = false;
		invalidate();
	}

	public boolean isInverse() {
		return inverse;
	}

	/**
	 * Encapsulates the current state of the SpeedLimitSign.
	 */
	public class SpeedLimitSignStateToken {
		/**
		 * A snapshot that setStateFromToken can apply to another sign.
		 */
		public final boolean dim;
		public final boolean pulsing;
		public final int speedLimit;
		public final int currentSpeed;

		public SpeedLimitSignStateToken(boolean dim, boolean pulsing, int speedLimit, int currentSpeed) {
			this.dim = dim;
			this.pulsing = pulsing;
			this.speedLimit = speedLimit;
			this.currentSpeed = currentSpeed;
		}
	}
}
