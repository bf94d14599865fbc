package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;
import au.gov.pelvedex.transport.speedadviser.ui.GradientBar;

/**
 * A base for page activities that are part of the Setup Wizard.
 * <ul>
 *    <li>These Setup Wizard pages are expected to be run by the Director Activity,
 *    which treats them as "Result" Activities.
 *    <p>
 *    As such, these activities push RESULT_xxx codes back to the director's onActivityResult method.
 *    <p>
 *    Implementations of this abstract class are expected to implement buttons
 *    as their way of communicating back to the director. These Result codes are determined
 *    by the button action.
 *    <p>
 *    For example, RESULT_NEXT would signify user action on a NEXT button implementation of the
 *    action button, while RESULT_QUIT would signify the wizard has been quit.
 *    </li>
 *    <li>
 *    Because this class interacts heavily with the brand (green beauty curve etc.), this class
 *    determines the positioning of the UI elements in a given page activity.
 *    </li>
 * </ul>
 */
public abstract class AbstractSetupWizardPageActivity extends Activity {
    private final static String TAG = AbstractSetupWizardPageActivity.class.getSimpleName();
    // --- IDs
    protected static final int LOGO_IMAGE_VIEW_ID = 2000;
    // --- Metrics
    // Metrics relating to positioning/geometry/size of layout components
    private static final int MINIMUM_HEIGHT_TO_DISPLAY_LOGO_DP = 400;  // below this (in DP), we won't display the logo

    // --- Result codes pertaining to user navigation. Written back to the Director.
    public static final int RESULT_NEXT = 10;
    /**
     * Both codes must differ from Activity.RESULT_OK and Activity.RESULT_CANCELED, because the
     * director treats those as separate outcomes. A page that finishes without calling setResult
     * reports RESULT_CANCELED.
     */
    public static final int RESULT_QUIT = 90;
    /**
     * Subclasses will be of the UI opinion that
     * <ul>
     *     <li>There are some on-screen buttons announcing navigation (such as to go previous/next page)</li>
     * </ul>
     * In implementing those user navigation/push buttons, this abstract class permits up to 3:
     * <ul>
     *     <li>One left button,</li>
     *     <li>One middle button, and</li>
     *     <li>One right button (such as 'Next' or 'Done').</li>
     * </ul>
     * Each is described by a {@link ButtonSpec}, or null if the page has no such button.
     */
    private Button middleButton;
    // --- UI primitives
    protected GradientBar buttonBar;  // Holds the Left, Middle, Right buttons to be implemented
    protected Button leftButton;
    protected Button rightButton;
    protected LinearLayout buttonLayout;  // wrapper for the above 3 buttons, to centre them vertically
    protected RelativeLayout.LayoutParams buttonBarRLP;  // RelativeLayout params for the button bar
    protected RelativeLayout.LayoutParams buttonLayoutRLP;  // RelativeLayout params for the button layout
    protected ImageView logo;
    protected RelativeLayout.LayoutParams logoRLP;
    protected RelativeLayout mainLayout;  // a RelativeLayout is the root parent of the other views/layouts
    protected View roundedRect;
    protected ViewGroup.LayoutParams wallpaperLP;
    protected ImageView wallpaper;
    protected RelativeLayout.LayoutParams innerFrameRLP;
    protected static final int ROUNDED_RECT_STROKE_WIDTH_DP = 5;
    protected static final int BUTTON_BAR_HEIGHT_DP = 70;
    protected static final int ROUNDED_RECT_INNER_MARGIN_DP = 12;
    protected static final int ROUNDED_RECT_OUTER_MARGIN_DP = 20;
    /**
     * These ids must be unique among mainLayout's children, because the RelativeLayout rules look
     * up sibling views by ROUNDED_RECT_ID and BUTTON_BAR_ID.
     */
    protected static final int ROUNDED_RECT_ID = 1000;
    protected static final int BUTTON_BAR_ID = 1010;
    protected static final int BUTTON_TEXT_SIZE_SP = 15;
    protected static final int CUSTOM_CONTENT_TEXT_SIZE_SP = 13;

    /**
     * Since Back is swallowed here, a page reports RESULT_CANCELED to the director only by
     * finishing without setting a result.
     */
    @Override
    public void onBackPressed() {
        // prevent the use of the hardware-wired Back button itself by deliberately doing nothing!
    }

    /**
     * Create the gradient button bar along the bottom of the screen, and fill it with
     * up to three buttons (left, middle, right) as specified by the page's button specs.
     */
    protected void createButtonBar() {
        // Each spec getter is called once. A null spec means that button is never created and its
        // field stays null, which the set*Button* helpers allow for.
        ButtonSpec rbs = getRightButtonSpec();
        ButtonSpec lbs = getLeftButtonSpec();
        ButtonSpec mb = getMiddleButtonSpec();

        boolean doingRightButton = (rbs != null);
        boolean doingLeftButton = (lbs != null);
        boolean doingMiddleButton = (mb != null);

        // --- Create the buttonBar
        buttonBar = new GradientBar(this);
        buttonBar.setId(BUTTON_BAR_ID);  // for use by other view's layout parameters
        // buttonBar: Aligned at the bottom, stretched between the parent's left and right edges.
        //            Its height is set to the "normal" height of the button bar, grown later by any bottom inset.
        buttonBarRLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2Px(this, BUTTON_BAR_HEIGHT_DP));
        // The ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT rules stretch the bar across the parent, so
        // the WRAP_CONTENT width above has no effect.
        buttonBarRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonBarRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonBarRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        final int buttonPadding = DisplayUtils.dp2Px(this, 11);  // in px width

        // --- Create the layout that holds the bar above
        buttonLayout = new LinearLayout(this);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonLayout.setPadding(0, 0, 0, 0);

        // --- Bind the buttonBar to take up rows from its left to right edges
        buttonLayoutRLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With all four edges pinned to the bar, this layout always covers the bar exactly. When
        // the bar grows by the bottom inset, the layout grows with it, and its bottom padding
        // lifts the buttons clear of the inset.
        buttonLayoutRLP.addRule(RelativeLayout.ALIGN_TOP, BUTTON_BAR_ID);
        buttonLayoutRLP.addRule(RelativeLayout.ALIGN_BOTTOM, BUTTON_BAR_ID);
        buttonLayoutRLP.addRule(RelativeLayout.ALIGN_LEFT, BUTTON_BAR_ID);
        buttonLayoutRLP.addRule(RelativeLayout.ALIGN_RIGHT, BUTTON_BAR_ID);

        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // If we are on a phone with edge-to-edge support, then there might be insets which need to be
            // pushed in from the button bar.
            // rootView
            //   LinearLayout buttonLayout
            //   [Gradient] buttonBar (retain gradient even when insets appear)
            //
            // What we will adjust is the buttonBar's height, and the buttonLayout's padding
            buttonBar.setOnApplyWindowInsetsListener((v, insets) -> {
                Insets systemBars = insets.getInsets(
                        WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()  // status and nav bars
                                | WindowInsets.Type.displayCutout()  // camera cutouts
                );
                // Normally, when the user is holding their phone in portrait mode, only the bottom inset will be non-zero.
                // However, if the user flips their device over (left), we expect the *right* inset to be non-zero.
                // For now, we keep things simple and take the maximum of the left and right insets as a single inset.
                int maxLeftOrRightInset = Math.max(systemBars.left, systemBars.right);
                // Apply padding to the buttonLayout of buttons as needed, and
                // grow/shrink the buttonBar's height as needed
                buttonLayout.setPadding(maxLeftOrRightInset, 0, maxLeftOrRightInset, systemBars.bottom);
                // Adjust the buttonBar's height to take into account the bottom inset.
                buttonBarRLP.height = DisplayUtils.dp2Px(this, BUTTON_BAR_HEIGHT_DP) + systemBars.bottom;
                // Original method from parent class
                return v.onApplyWindowInsets(insets);
            });
        }

        // --- Fill layout with buttons
        if (doingLeftButton) {
            leftButton = new Button(this);
            leftButton.setEnabled(true);
            leftButton.setText(lbs.label);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE_SP);
            leftButton.setTextColor(Color.BLACK);
            leftButton.setShadowLayer(1, 0, 1, Color.WHITE);
            // Every button that is present gets weight 1, so one, two or three buttons split the
            // row evenly.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // This is the left button's right margin. It is the full buttonPadding when the button
            // is alone, otherwise half minus one. Example: buttonPadding 33 px gives 15 px here,
            // so two neighbours leave 30 px between them against 33 px at the outer edges.
            int leftPadding = (!doingMiddleButton && !doingRightButton) ? buttonPadding : (buttonPadding / 2) - 1;
            buttonParams.setMargins(buttonPadding, buttonPadding, leftPadding, buttonPadding);
            buttonLayout.addView(leftButton, buttonParams);
            leftButton.setOnClickListener(lbs.listener);
        }

        if (doingMiddleButton) {
            middleButton = new Button(this);
            middleButton.setEnabled(true);
            middleButton.setText(mb.label);
            middleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE_SP);
            middleButton.setTextColor(Color.BLACK);
            middleButton.setShadowLayer(1, 0, 2, Color.WHITE);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // A side facing a neighbouring button gets the halved margin. A side facing the bar's
            // edge keeps the full buttonPadding.
            int leftPadding = doingLeftButton ? (buttonPadding / 2) - 1 : buttonPadding;
            int rightPadding = doingRightButton ? (buttonPadding / 2) - 1 : buttonPadding;
            buttonParams.setMargins(leftPadding, buttonPadding, rightPadding, buttonPadding);
            buttonLayout.addView(middleButton, buttonParams);
            middleButton.setOnClickListener(mb.listener);
        }

        if (doingRightButton) {
            rightButton = new Button(this);
            rightButton.setText(rbs.label);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE_SP);
            rightButton.setTextColor(Color.BLACK);
            rightButton.setShadowLayer(1, 0, 1, Color.WHITE);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // This mirrors the left button: the side facing another button is halved, and the
            // outer edge keeps buttonPadding.
            int leftPadding = (!doingLeftButton && !doingMiddleButton) ? buttonPadding : (buttonPadding / 2) - 1;
            buttonParams.setMargins(leftPadding, buttonPadding, buttonPadding, buttonPadding);
            buttonLayout.addView(rightButton, buttonParams);
            rightButton.setOnClickListener(rbs.listener);
        }
    }

    protected void createRoundedRect() {
        // --- Create the Rounded Rect to hold our various UI elements. Dimensioned according to dp/px as required
        roundedRect = new View(this);
        roundedRect.setId(ROUNDED_RECT_ID);
        GradientDrawable roundedRectShape = new GradientDrawable();
        roundedRectShape.setColor(Color.WHITE);
        // The alpha is out of 255, so the wallpaper shows through only faintly.
        roundedRectShape.setAlpha(252); // mostly opaque, but some curtaining
        // setCornerRadius takes pixels, and unlike the stroke width this value is not converted
        // from dp.
        roundedRectShape.setCornerRadius(10f); // 'Squaredish', but roundish at the corners
        roundedRectShape.setStroke(DisplayUtils.dp2Px(this, ROUNDED_RECT_STROKE_WIDTH_DP), Color.GRAY);
        roundedRect.setBackground(roundedRectShape);

        // The inset listener below rewrites these margins in place, so this object must stay the
        // one handed to addView in createUI.
        innerFrameRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int outerMargin = DisplayUtils.dp2Px(this, ROUNDED_RECT_OUTER_MARGIN_DP);
        innerFrameRLP.setMargins(outerMargin, outerMargin, outerMargin, outerMargin);

        // RelativeLayout rounded rectangle *layout* params: Place it above the buttonBar
        innerFrameRLP.addRule(RelativeLayout.ABOVE, BUTTON_BAR_ID);

        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // If we are on a phone with edge-to-edge support, then there might be insets which need to be
            // pushed in from the screen edges.
            // Note: we only need the left, right and top insets.
            //       The innerFrame is tied into the bottom at the button bar, so we don't need to worry about the bottom inset here.
            roundedRect.setOnApplyWindowInsetsListener((v, insets) -> {
                // Only the insets that we are interested to react to: the status and navigation bar, and camera cutouts.
                Insets systemBars = insets.getInsets(
                        WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()  // status and nav bars
                                | WindowInsets.Type.displayCutout()  // camera cutouts
                );
                // Normally, when the user is holding their phone in portrait mode with the navigation bar showing,
                // only the bottom inset will be non-zero.
                // However, if the user flips their device over (left), we expect the *right* inset to be non-zero.
                // For now, we keep things simple and take the maximum of the left and right insets as a single inset.
                int maxLeftOrRightInset = Math.max(systemBars.left, systemBars.right);
                // The top margin absorbs the status bar or cutout. The bottom margin stays at
                // outerMargin because the frame sits ABOVE the button bar, which already takes the
                // bottom inset. Example: 20 dp at 3x is 60 px, so a 72 px status bar gives a 132
                // px top margin.
                innerFrameRLP.setMargins(
                        maxLeftOrRightInset + outerMargin,
                        systemBars.top + outerMargin,
                        maxLeftOrRightInset + outerMargin,
                        outerMargin);
                // Original method from parent class (having done our bit above, we pass on the insets)
                return v.onApplyWindowInsets(insets);
            });
        }
    }

    protected void createRoundedRectContents() {
        // --- Contents of the rounded rect
        logo = new ImageView(this);
        logo.setId(LOGO_IMAGE_VIEW_ID);
        logo.setImageResource(R.drawable.tfnsw_gov_logo);
        logo.setScaleType(ImageView.ScaleType.FIT_START);  // left

        // --- Show or hide logo depending on screen size.
        updateLogoVisibilityPerDisplay();
    }

    /**
     * In addition to creating and initializing common UI elements, create custom content specific to the 'page' of the wizard.
     * <p>
     * Note: this method is invoked at the end of createUI (after all common UI elements have been created).
     */
    protected abstract void createCustomContent();

    /**
     * Programmatically create all views that are common to all SetupWizard screens, then the page's custom content.
     * <p>
     * The views are added in the order:
     * <ol>
     *     <li>Wallpaper</li>
     *     <li>Rounded rectangle inner frame</li>
     *     <li>The buttonBar itself</li>
     *     <li>The layout holding the left, middle, right buttons</li>
     *     <li>The logo</li>
     * </ol>
     */
    protected void createUI() {
        // Every view must be a direct child of this one RelativeLayout, since the ABOVE and
        // ALIGN_* rules resolve ids only among siblings. Insertion order below is also the drawing
        // order.
        mainLayout = new RelativeLayout(this);
        mainLayout.setKeepScreenOn(true);  // keep the device screen on while a wizard page is showing

        // --- Create Wallpaper, i.e. Background picture
        createWallpaper();

        // --- Create the rounded rectangle
        createRoundedRect();

        // --- Create the Button Bar
        createButtonBar();

        // --- Fill in the rounded rectangle with things within (the logo, placed relative to the rounded rectangle).
        createRoundedRectContents();

        // --- Add everything in the correct Z-ORDER: wallpaper first, then inner frame, then button bar, then logo
        // Z-ORDER (less Z = further back).
        mainLayout.addView(wallpaper, wallpaperLP);     // Wallpaper at MIN z: activity background
        mainLayout.addView(roundedRect, innerFrameRLP); // Frame away from activity background
        mainLayout.addView(buttonBar, buttonBarRLP);    // Buttonbar
        mainLayout.addView(buttonLayout, buttonLayoutRLP);    // Buttons on top of the buttonbar
        // logoRLP is assigned only by showLogo or hideLogo, reached through
        // createRoundedRectContents, so that call must come before this line.
        mainLayout.addView(logo, logoRLP);              // logo at max z

        // --- Set the main layout as the content view
        setContentView(mainLayout);

        // -- Create and initialize UI elements that are specific to the 'page' of the wizard.
        // Note: this must be invoked at the end of this method!
        createCustomContent();
    }

    protected void createWallpaper() {
        wallpaper = new ImageView(this);
        wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);  // center-crop v. FIT_CENTER (leaves outside margins)
        wallpaper.setImageResource(R.drawable.night_mode_blurred);
        wallpaperLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // mostly for wallpaper
    }

    protected abstract ButtonSpec getRightButtonSpec();

    protected abstract ButtonSpec getLeftButtonSpec();

    protected abstract ButtonSpec getMiddleButtonSpec();

    /**
     * Hide the logo by giving it zero height, while keeping its alignment rules
     * so it can be shown again when we flick back from landscape to portrait.
     */
    protected void hideLogo() {
        // Zero height is used instead of View.GONE, so the logo stays in the layout with its
        // alignment rules, and showLogo only needs to swap in new params.
        logoRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
        int dpMargin = DisplayUtils.dp2Px(this, ROUNDED_RECT_INNER_MARGIN_DP);
        logoRLP.setMargins(dpMargin, dpMargin, dpMargin, 0);
        logoRLP.addRule(RelativeLayout.ALIGN_TOP, ROUNDED_RECT_ID);
        logoRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        logoRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        logo.setLayoutParams(logoRLP);
    }

    /**
     * The device needs to be sufficiently tall for the logo to show without awkward overlapping.
     * <p>
     * Ideally, as soon as flick over to landscape, we should remove the logo.
     *
     * @param context the activity context
     * @return true if the logo should be showing
     */
    protected boolean logoShouldBeShowing(Context context) {
        // The test is inclusive: a display exactly 400 dp tall shows the logo, while one 360 dp
        // tall hides it.
        return DisplayUtils.getDisplaySizeDp(context).y >= MINIMUM_HEIGHT_TO_DISPLAY_LOGO_DP;
    }

    /**
     * This runs only when the activity handles configuration changes itself. Otherwise the
     * activity is recreated, and onCreate rebuilds the UI and makes the same logo decision.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MLog.i(TAG, "Configuration changed. New orientation: " + DisplayUtils.orientationAsStr(newConfig.orientation));
        super.onConfigurationChanged(newConfig);

        // Force the logo to show/hide depending on the new orientation, and whether it looks awkward
        updateLogoVisibilityPerDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The following ensures that we get to draw right up to the screen edges on phones that support Edge-to-Edge
        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // This lets the window draw behind the system bars. The inset listeners in
            // createButtonBar and createRoundedRect are installed under the same DisplayUtils
            // check, so they pad content back out from under the bars.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        createUI();
    }

    /**
     * This is a non-static inner class, so a spec can only be created from an activity instance.
     */
    protected class ButtonSpec {
        public final String label;
        public final View.OnClickListener listener;

        public ButtonSpec(String label, View.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }
    }

    /**
     * These setters do nothing when the page's spec for that button was null, or before
     * createButtonBar has run.
     */
    protected void setLeftButtonEnabledState(boolean doEnable) {
        if (leftButton != null) {
            leftButton.setEnabled(doEnable);
        }
    }

    protected void setLeftButtonText(String newText) {
        if (leftButton != null) {
            leftButton.setText(newText);
        }
    }

    protected void setMiddleButtonEnabledState(boolean doEnable) {
        if (middleButton != null) {
            middleButton.setEnabled(doEnable);
        }
    }

    protected void setMiddleButtonText(String newText) {
        if (middleButton != null) {
            middleButton.setText(newText);
        }

    }

    protected void setRightButtonEnabledState(boolean doEnable) {
        if (rightButton != null) {
            rightButton.setEnabled(doEnable);
        }
    }


    protected void setRightButtonText(String newText) {
        if (rightButton != null) {
            rightButton.setText(newText);
        }
    }

    protected void showLogo() {
        logoRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int dpMargin = DisplayUtils.dp2Px(this, ROUNDED_RECT_INNER_MARGIN_DP);
        // The bottom margin is 70% of the inner margin, truncated to an int. For example, 36 px
        // gives 25 px.
        logoRLP.setMargins(dpMargin, dpMargin, dpMargin, (int) (0.7 * dpMargin));
        logoRLP.addRule(RelativeLayout.ALIGN_TOP, ROUNDED_RECT_ID);
        logoRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        logoRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        logo.setLayoutParams(logoRLP);
    }

    protected void updateLogoVisibilityPerDisplay() {
        if (logoShouldBeShowing(this)) {
            showLogo();
        } else {
            hideLogo();
        }
    }
}
