package au.gov.pelvedex.transport.speedadviser.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * A View which dims whatever lies beneath it by drawing a black background whose alpha can be
 * adjusted. A greater alpha gives less light.
 */
public class DimmableView extends View {

    /**
     * Bounds of the alpha range as taken by Color.argb. setDimmableAlpha does not clamp to them.
     */
    public static final int ALPHA_MIN = 0;
    public static final int ALPHA_MAX = 255;

    // The alpha, which determines opacity/transparency of the View
    private int alpha;

    /**
     * Create a DimmableView with a 0 alpha value.
     *
     * @param context
     *          the Context
     */
    public DimmableView(Context context) {
        // Starts fully transparent, so nothing is dimmed until the alpha is raised.
        this(context, ALPHA_MIN);
    }

    /**
     * Create a DimmableView, with the specified initial alpha value.
     *
     * @param context
     *          the Context
     */
    public DimmableView(Context context, int initialOpacity) {
        super(context);
        setDimmableAlpha(initialOpacity);
    }

    /**
     * Set the alpha (opacity) of the View. 0 is transparent, 255 is opaque
     * black.
     */
    public void setDimmableAlpha(int alpha) {
        this.alpha = alpha;
        adjustBackgroundColorPerAlpha();
    }

    /**
     * Get the alpha (opacity) of the View. 0 is transparent, 255 is opaque
     * black.
     */
    public int getDimmableAlpha() {
        return alpha;
    }

    /**
     * Sets the opacity of the View to reflect the current opacity value.
     */
    private void adjustBackgroundColorPerAlpha() {
        setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // Requests a redraw so a new alpha shows at once.
        invalidate();
    }

    /**
     * Returning false lets touches fall through to views beneath, so the overlay dims them without
     * blocking input.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Do not consume touch events.
        return false;
    }
}
