/*
 * Draws a wrapped icon at this drawable's bounds and tints it half-transparent white while the
 * view's state includes pressed. onStateChange updates the pressed flag and invalidates only when
 * it changes, and draw reads the flag each time, so the tint follows presses without swapping
 * drawables.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Wraps a button's icon and lightens it while the button is pressed, since the button bar's
 * buttons have a transparent background and no highlight of their own.
 */
public class AutoHighlightButtonDrawable extends Drawable {
	private final Drawable icon;
	private boolean pressed;

	public AutoHighlightButtonDrawable(Drawable icon) {
		this.icon = icon;
		// Starting at the icon's natural size lets compound-drawable layout size the wrapper
		// before any bounds are set.
		setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		icon.setBounds(getBounds());
		// SRC_ATOP paints the white only over the icon's own pixels, so transparent areas stay
		// clear; a TRANSPARENT filter leaves the icon unchanged.
		icon.setColorFilter(pressed ? Color.argb(0x80, 0xFF, 0xFF, 0xFF) : Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
		icon.draw(canvas);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean nowPressed = false;
		for (int s : state) {
			nowPressed |= (s == android.R.attr.state_pressed);
		}
		boolean changed = (nowPressed != pressed);
		pressed = nowPressed;
		if (changed) {
			invalidateSelf();
		}
		return changed;
	}

	@Override
	public int getIntrinsicWidth() {
		return icon.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return icon.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		icon.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		icon.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
