/*
 * Horizontal bar of icon buttons for a parent Activity. Constructor flags decide which optional
 * buttons are added, while Alerts and Info are always present. Every tap goes through onClick,
 * which matches the view against the stored buttons and then opens a dialog presenter, starts an
 * activity or asks to quit. The bar listens to User property changes for the licence, vehicle and
 * recording buttons it shows and for the alert, and swaps their icons when those values change.
 * onDraw paints a translucent gloss over the top half and two separator lines along the top edge.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.PictureActivity;
import au.gov.pelvedex.transport.speedadviser.app.StaticHTMLWebViewActivity;
import au.gov.pelvedex.transport.speedadviser.app.obb.AbstractSetupWizardPageActivity;
import au.gov.pelvedex.transport.speedadviser.app.tour.TourActivity;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;
import au.gov.pelvedex.transport.speedadviser.file.OutputTrackCsvFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ButtonBar extends LinearLayout implements View.OnClickListener, PropertyChangeListener {

    public static final int BUTTON_BAR_HEIGHT_DP = 70;
    private static final int BUTTON_VERTICAL_PADDING_DP = 4;
    private static final int BUTTON_TEXT_SIZE_SP = 12;
    private static final boolean MEASURE_DEBUG = false;
    private static final String TAG = ButtonBar.class.getSimpleName();

    private final Button infoButton;
    private final Button alertsButton;
    private Paint linePaint;
    private Paint fillPaint;
    private final Activity parentActivity;
    private final OutputTrackCsvFile outputTrackCsvFile;
    private final User user;
    /**
     * The optional buttons stay null when their flag is false; only the update icon methods
     * dereference them, and the constructor subscribes to a property only when the matching button
     * exists.
     */
    private Button vehicleButton;
    private Button licenceButton;
    private Button tourButton;
    private Button termsButton;
    private Button privacyPolicyButton;
    private Button recordButton;
    private Button pictureButton;
    private Button quitButton;
    private final Config config;
    private final Announcer announcer;

    int licenceType = 0;

    public ButtonBar(Activity parentActivity, User user, boolean showLicence, boolean showVehicle,
            boolean showRecord, boolean showPicture, boolean showTour, boolean showTerms,
            boolean showPrivacyPolicy, boolean showQuit, OutputTrackCsvFile outputTrackCsvFile,
            Config config, Announcer announcer) {
        super(parentActivity);
        this.user = user;
        this.outputTrackCsvFile = outputTrackCsvFile;
        this.config = config;
        this.parentActivity = parentActivity;
        this.announcer = announcer;

        // Alerts and Info are created first because they are final and always shown, yet they are
        // added at fixed spots. The child order is Licence, Vehicle, Alerts, Picture, Record,
        // Tour, Terms, Privacy Policy, Info, Quit.
        alertsButton = createButton("Alerts", user.getAlert().getDrawableResourceId());
        infoButton = createButton("Info", R.drawable.button_terms);
        if (showLicence) {
            licenceButton = createButton("Licence", user.getLicence().getDrawableResourceId());
            addView(licenceButton);
        }
        if (showVehicle) {
            vehicleButton = createButton("Vehicle", user.getVehicle().getDrawableResourceId());
            addView(vehicleButton);
        }
        addView(alertsButton);

        if (showPicture) {
            pictureButton = createButton("Picture", R.drawable.button_picture);
            addView(pictureButton);
        }

        if (showRecord) {
            recordButton = createButton("Record", user.getRecording().getDrawableResourceId());
            addView(recordButton);
        }

        if (showTour) {
            tourButton = createButton("Tour", R.drawable.button_terms);
            addView(tourButton);
        }

        if (showTerms) {
            termsButton = createButton("Terms", R.drawable.button_terms);
            addView(termsButton);
        }

        if (showPrivacyPolicy) {
            privacyPolicyButton = createButton("Privacy Policy", R.drawable.button_terms);
            addView(privacyPolicyButton);
        }

        addView(infoButton);

        if (showQuit) {
            quitButton = createButton("Quit", R.drawable.button_power);
            addView(quitButton);
        }

        // Alpha 179 of 255 gives a black background about 70% opaque behind the buttons.
        setBackgroundColor(Color.argb(179, 0, 0, 0));
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        setPadding(0, 0, 0, 0);

        // The paints are made once, so onDraw only sets their shader or colour on each frame
        // instead of allocating new ones.
        fillPaint = new Paint();
        linePaint = new Paint();

        // ===========- Add listeners to all properties which may change, for the buttons shown
        if (showLicence) user.addPropertyChangeListener(User.LICENCE_PROPERTY, this);
        if (showVehicle) user.addPropertyChangeListener(User.VEHICLE_PROPERTY, this);
        if (showRecord) user.addPropertyChangeListener(User.RECORDING_PROPERTY, this);
        // The alert property is watched unconditionally because the Alerts button always exists.
        user.addPropertyChangeListener(User.ALERT_PROPERTY, this);
    }

    /**
     * Splits the width left after the icons into numButtons + 2f - 1 equal parts and returns 2f of
     * them as padding. For example, a 720 px screen with 6 buttons 80 px wide leaves 240, x =
     * 240/9 = 26.67, and the padding is (int) 53.33 = 53. If the icons are wider than the screen,
     * the result is negative.
     */
    private int calculateHorizontalPadding(int numButtons) {
        // Compute padding
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        int buttonWidthPx = getResources().getDrawable(R.drawable.button_picture).getIntrinsicWidth();
        int screenWidthPx = display.getWidth();
        int availableWidthPx = screenWidthPx - numButtons * buttonWidthPx;
        final double f = 2;
        // The divisor is a double because f is, so the division keeps its fraction until the final
        // cast.
        double x = availableWidthPx / (numButtons + 2 * f - 1);
        int buttonHorizontalPaddingPx = (int) (f * x);
        MLog.i(TAG, "buttonWidthPx=" + buttonWidthPx);
        MLog.i(TAG, "screenWidthPx=" + screenWidthPx);
        MLog.i(TAG, "availableWidthPx=" + availableWidthPx);
        MLog.i(TAG, "f=" + f + ", numButtons=" + numButtons + ", x=" + x);
        MLog.i(TAG, "horizontal button padding =" + buttonHorizontalPaddingPx);
        return buttonHorizontalPaddingPx;
    }

    /**
     * Every button gets this same style, with its icon above the text wrapped in
     * AutoHighlightButtonDrawable and this bar as its click listener.
     */
    private Button createButton(String buttonTitle, int buttonImage) {

        Button button = new Button(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE_SP);
        button.setText(buttonTitle);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        Drawable drawable = getResources().getDrawable(buttonImage);
        button.setCompoundDrawablesWithIntrinsicBounds(null, new AutoHighlightButtonDrawable(drawable),
                null, null);
        button.setCompoundDrawablePadding(0);
        int verticalPaddingPx = DisplayUtils.dp2Px(parentActivity, BUTTON_VERTICAL_PADDING_DP);
        button.setPadding(0, verticalPaddingPx, 0, verticalPaddingPx);
        // Keeps long titles such as "Privacy Policy" on one line inside the equal-width slots.
        button.setSingleLine();
        button.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Width 0 with weight 1 makes the LinearLayout share the bar's width equally among all
        // buttons, whatever their text length.
        layoutParams.width = 0;
        button.setLayoutParams(layoutParams);
        return button;
    }

    /** Show the Alerts Dialog on alerts button click. */
    private void onAlertsButtonClicked() {
        MLog.d(TAG, "Alerts button clicked");

        // Present an Alert or Dialog to user.
        AlertDialog dialog = new AlertsDialogPresenter(announcer).build(getContext(), user);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference; an absent optional button is null and cannot equal the
        // clicked view.
        if (v == licenceButton) {
            onLicenceButtonClicked();
        } else if (v == vehicleButton) {
            onVehicleButtonClicked();
        } else if (v == pictureButton) {
            onPictureButtonClicked();
        } else if (v == recordButton) {
            onRecordButtonClicked();
        } else if (v == tourButton) {
            onTourButtonClicked();
        } else if (v == termsButton) {
            onTermsButtonClicked();
        } else if (v == privacyPolicyButton) {
            onPrivacyPolicyButtonClicked();
        } else if (v == infoButton) {
            onInfoButtonClicked();
        } else if (v == alertsButton) {
            onAlertsButtonClicked();
        } else if (v == quitButton) {
            onQuitButtonClicked();
        } else {
            MLog.w(TAG, "Unrecognized button click on " + v);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The white gradient runs from alpha 153 (60%) at the top edge to 31 (about 12%) at half
        // height. CLAMP holds the end colour, and the rectangle covers only the top half.
        LinearGradient gradient = new LinearGradient(0, 0, 0, getHeight() / 2,
                Color.argb(153, 255, 255, 255), Color.argb(31, 255, 255, 255), Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight() / 2, fillPaint);

        // Black
        linePaint.setColor(Color.argb(255, 0, 0, 0));
        // Two 1-pixel lines are drawn across the top, black at y = 0 and grey at y = 1.
        canvas.drawLine(0, 0, getWidth(), 0, linePaint);

        // Grey
        linePaint.setColor(Color.argb(255, 179, 179, 179));
        canvas.drawLine(0, 1, getWidth(), 1, linePaint);
    }

    /**
     * Show the Info Box dialog on Infobox button click.
     */
    private void onInfoButtonClicked() {
        MLog.d(TAG, "Info button clicked");
        AlertDialog dialog = new InfoDialogPresenter().build(getContext(), user);
        dialog.show();
    }

    /**
     * Show the Licence dialog on licence button click.
     */
    private void onLicenceButtonClicked() {
        MLog.d(TAG, "Licence button clicked");
        AlertDialog dialog = new LicenceDialogPresenter().build(getContext(), user, config);
        dialog.show();
    }

    /**
     * Show the Picture activity on picture button click.
     */
    private void onPictureButtonClicked() {
        MLog.d(TAG, "Picture button clicked");

        Intent myIntent = new Intent(parentActivity, PictureActivity.class);
        // Because it uses startActivityForResult with PictureActivity.REQUEST_CODE, the result
        // returns to the parent activity, not to this view.
        parentActivity.startActivityForResult(myIntent, PictureActivity.REQUEST_CODE);
    }

    /** Quit the app on quit button click. */
    private void onQuitButtonClicked() {
        MLog.d(TAG, "Quit button clicked");
        // The quit dialog is built on the parent activity; only on confirmation does the activity
        // set RESULT_QUIT and finish.
        Dialog dialog = new QuitApplicationDialogPresenter().build(parentActivity,
                new IQuitApplicationDialogListener() {
                    @Override
                    public void quitApplicationConfirmed() {
                        parentActivity.setResult(AbstractSetupWizardPageActivity.RESULT_QUIT);
                        parentActivity.finish();
                    }
                });
        dialog.show();
    }

    /**
     * Start and Stop the recording of the speed location data on button click.
     */
    private void onRecordButtonClicked() {
        MLog.d(TAG, "Record button clicked");

        // Any state other than NOT_RECORDING leads to the stop dialog, so the button toggles on
        // the user's current recording state.
        RecordingType recording = user.getRecording();

        // Start recording
        if (recording == RecordingType.NOT_RECORDING) {
            AlertDialog dialog = new StartRecordingDialogPresenter().build(getContext(), user,
                    outputTrackCsvFile);
            dialog.show();
        }
        // Stop recording
        else {
            AlertDialog dialog = new StopRecordingDialogPresenter().build(getContext(), user,
                    outputTrackCsvFile, config);
            dialog.show();
        }
    }

    /**
     * Click handler for the Tour button.
     */
    private void onTourButtonClicked() {
        MLog.d(TAG, "Tour button clicked");
        Intent intent = new Intent(parentActivity, TourActivity.class);
        parentActivity.startActivity(intent);
    }

    /** Display the ‘Terms of Use’ page. */
    private void onTermsButtonClicked() {
        MLog.d(TAG, "Terms button clicked");

        Intent intent = new Intent(parentActivity, StaticHTMLWebViewActivity.class);
        // The page is loaded from the app's assets through this file URL, passed as an extra to
        // the web view activity.
        intent.putExtra(StaticHTMLWebViewActivity.EXTRA_HTML_FILE_URL, "file:///android_asset/terms-of-use.html");

        parentActivity.startActivity(intent);
    }

    /** Open the privacy policy, as the Info menu's privacy item does. */
    private void onPrivacyPolicyButtonClicked() {
        MLog.d(TAG, "Privacy Policy button clicked");
        // ACTION_VIEW hands the policy URL to whichever installed app handles it, outside this
        // application.
        parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoDialogPresenter.PRIVACY_POLICY_URL)));
    }

    /**
     * Show the change vehicle selection dialog on vehicle button click.
     */
    private void onVehicleButtonClicked() {
        MLog.d(TAG, "Vehicle button clicked");
        AlertDialog dialog = new VehicleDialogPresenter().build(getContext(), user);
        dialog.show();
    }

    /**
     * Events arrive only for the properties registered in the constructor; each name is routed to
     * the icon update for its button.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // User has changed - update any controls if necessary
        MLog.i(TAG, "Received propertyChange for property " + evt.getPropertyName());
        String propertyName = evt.getPropertyName();
        if (User.LICENCE_PROPERTY.equals(propertyName)) {
            updateLicenceButtonIcon();
        } else if (User.VEHICLE_PROPERTY.equals(propertyName)) {
            updateVehicleButtonIcon();
        } else if (User.RECORDING_PROPERTY.equals(propertyName)) {
            updateRecordingButtonIcon();
        } else if (User.ALERT_PROPERTY.equals(propertyName)) {
            updateAlertsButtonIcon();
        } else {
            MLog.w(TAG, "Unrecognized property " + propertyName);
        }
    }

    private void updateAlertsButtonIcon() {
        MLog.i(TAG, "Updating alerts button icon");
        // These updates use the resource-id overload, so the new icon is the plain drawable
        // without the AutoHighlightButtonDrawable wrapper that createButton applies.
        alertsButton.setCompoundDrawablesWithIntrinsicBounds(0, user.getAlert()
                .getDrawableResourceId(), 0, 0);
    }

    private void updateLicenceButtonIcon() {
        licenceButton.setCompoundDrawablesWithIntrinsicBounds(0, user.getLicence()
                .getDrawableResourceId(), 0, 0);
    }

    private void updateRecordingButtonIcon() {
        recordButton.setCompoundDrawablesWithIntrinsicBounds(0, user.getRecording()
                .getDrawableResourceId(), 0, 0);
    }

    private void updateVehicleButtonIcon() {
        vehicleButton.setCompoundDrawablesWithIntrinsicBounds(0, user.getVehicle()
                .getDrawableResourceId(), 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left to LinearLayout unchanged; the weights set in createButton decide the
        // widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
