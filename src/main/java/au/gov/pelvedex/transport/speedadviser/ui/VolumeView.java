package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.user.AudioStreamType;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Popup with volume and brightness sliders and an audio output button. Slider changes and button
 * touches restart the autohide timer, which calls the listener's autohide() after autohideSeconds.
 */
public class VolumeView extends PopupWindow
{
    private static final String TAG = VolumeView.class.getSimpleName();

    public static final int ALPHA_MIN = 25;

    private static final int ANNOUNCEMENTS_HEADING_ID = 1000;
    private static final int ANNOUNCEMENTS_ICON_ID = 1020;
    private static final int ANNOUNCEMENTS_SEEKBAR_ID = 1010;
    private static final int AUDIO_OUTPUT_BUTTON_ID = 3000;
    private static final int BRIGHTNESS_HEADING_ID = 2000;
    private static final int BRIGHTNESS_ICON_ID = 2030;
    private static final int BRIGHTNESS_SEEKBAR_ID = 2010;
    private static final int HEADING_TEXT_SIZE_SP = 19;

    private final VolumeViewAutohideListener autohideListener;
    /**
     * Handler() binds to the Looper of the constructing thread, so this view must be built on a
     * thread with a Looper, and autohide() then runs on that thread.
     */
    private final Handler autohideHandler = new Handler();
    private final int autohideSeconds;
    private final AudioManager audioManager;
    private SeekBar brightnessSeekBar;
    private SeekBar announcementsSeekBar;
    private Button audioOutputButton;
    private ImageView announcementIcon;
    private ImageView brightnessIcon;
    private Timer autohideTimer;

    public VolumeView(Context context, VolumeViewAutohideListener autohideListener, int autohideTime, Announcer announcer)
    {
        super(context);
        this.autohideListener = autohideListener;
        this.autohideSeconds = autohideTime;

        // Must run first because it creates the seekbars and button configured below. The max of
        // 100 it sets is replaced here.
        createUI(context);

        // Set brightness slider controls to alpha levels max 230 to min 25
        brightnessSeekBar.setMax(230);

        // Initialise the brightness slider
        int currentSliderPosition = alphaValueToBrightnessSeekBarValue(autohideListener.getBrightness());
        // For example, alpha 100 gives progress 130. Progress is set before the listener is
        // attached, so the initial value does not call setBrightness or start the autohide timer.
        brightnessSeekBar.setProgress(currentSliderPosition);
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarChangeListener());

        // Initialise the announcements seekbar/slider.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentAudioStream = AudioStreamType.getCurrentAudioStream(context);
        // Max is set before progress because SeekBar clamps progress to its range, so a volume
        // above the old max would be cut.
        announcementsSeekBar.setMax(audioManager.getStreamMaxVolume(currentAudioStream));
        announcementsSeekBar.setProgress(audioManager.getStreamVolume(currentAudioStream));

        // Attached after the initial progress, so opening the view does not write the volume back
        // or start the timer.
        announcementsSeekBar.setOnSeekBarChangeListener(new AnnouncementsSeekBarChangeListener(announcer));

        // Initialise the audio output selection button
        audioOutputButton.setOnClickListener(new AudioOutputButtonListener(announcer, autohideListener));
    }

    /**
     * Does nothing when no timer exists. Clearing the field makes isAutohideTimerRunning return
     * false.
     */
    public void stopAutohideTimer()
    {
        if (autohideTimer != null)
        {
            autohideTimer.cancel();
            autohideTimer = null;
        }
    }

    public void startAutohideTimer()
    {
        MLog.d(TAG, "Autohide timer is being re/started with time (seconds): " + autohideSeconds);

        // Stop the existing timer
        if (isAutohideTimerRunning())
        {
            stopAutohideTimer();
        }

        // Create a timer which will autohide the view after "autohideSeconds" seconds.
        autohideTimer = new Timer();
        // Delay is in milliseconds, so 5 seconds gives 5000. Each Timer has its own thread.
        // Cancelling the old one first leaves only one pending autohide.
        autohideTimer.schedule(new AutohideTimerTask(), autohideSeconds * 1000);
    }

    /**
     * Re-reads the current stream's range and volume. Listeners are already attached, so a changed
     * progress here also sets the stream volume and restarts the autohide timer.
     */
    public void updateUI()
    {
        // Set the max volume value, move the progress to the volume value and set the min volume value.
        int currentAudioStream = AudioStreamType.getCurrentAudioStream(getContentView().getContext());
        final int currentVolume = audioManager.getStreamVolume(currentAudioStream);
        announcementsSeekBar.setMax(audioManager.getStreamMaxVolume(currentAudioStream));
        announcementsSeekBar.setProgress(currentVolume);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            //Only set min, if android version is greater or equal than 9
            announcementsSeekBar.setMin(audioManager.getStreamMinVolume(currentAudioStream));
        }
    }

    /**
     * True from startAutohideTimer until stopAutohideTimer, including after the task has fired,
     * because the field is only cleared in stopAutohideTimer.
     */
    public boolean isAutohideTimerRunning()
    {
        return autohideTimer != null;
    }

    private void createBrightnessSection(RelativeLayout relativeLayout, Context context)
    {
        // Create the heading for the brightness section
        TextView brightnessText = new TextView(context);
        // Fixed ids let RelativeLayout rules refer to sibling views, so each id must be unique
        // within this layout.
        brightnessText.setId(BRIGHTNESS_HEADING_ID);
        brightnessText.setText("Brightness");
        brightnessText.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADING_TEXT_SIZE_SP);
        relativeLayout.addView(brightnessText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Create brightness image
        brightnessIcon = new ImageView(context);
        brightnessIcon.setId(BRIGHTNESS_ICON_ID);
        brightnessIcon.setImageResource(R.drawable.brightness);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams imageParams = new ViewGroup.MarginLayoutParams(layoutParams);
        imageParams.setMargins(0, DisplayUtils.dp2Px(context, 5), 0, 0);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(imageParams);

        // Set this control to be aligned under the last
        relativeParams.addRule(RelativeLayout.BELOW, BRIGHTNESS_HEADING_ID);

        // Set this control to be aligned to the left of the parent relative layout
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Add the control
        relativeLayout.addView(brightnessIcon, relativeParams);

        // Create the brightness seekbar
        brightnessSeekBar = new SeekBar(context);
        brightnessSeekBar.setId(BRIGHTNESS_SEEKBAR_ID);
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setEnabled(true);
        brightnessSeekBar.setPadding(brightnessSeekBar.getThumbOffset() / 2, 0, brightnessSeekBar.getThumbOffset() / 2, 0);

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams = new ViewGroup.MarginLayoutParams(layoutParams);
        imageParams.setMargins(DisplayUtils.dp2Px(context, 5), DisplayUtils.dp2Px(context, 5), 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(imageParams);

        // Set this control to be aligned under the last
        relativeParams.addRule(RelativeLayout.BELOW, BRIGHTNESS_HEADING_ID);

        // Set this control to be aligned just to the right of the brightness icon
        relativeParams.addRule(RelativeLayout.RIGHT_OF, BRIGHTNESS_ICON_ID);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Set this control to be aligned on the same row as the brightness icon
        relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, BRIGHTNESS_ICON_ID);

        // Add the control
        relativeLayout.addView(brightnessSeekBar, relativeParams);
    }

    private void createAnnouncementsSection(RelativeLayout relativeLayout, Context context)
    {
        // Create the heading for the announcements section
        TextView announcementsText = new TextView(context);
        announcementsText.setId(ANNOUNCEMENTS_HEADING_ID);
        announcementsText.setText("Volume");
        announcementsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADING_TEXT_SIZE_SP);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams imageParams = new ViewGroup.MarginLayoutParams(layoutParams);
        imageParams.setMargins(0, DisplayUtils.dp2Px(context, 8), 0, 0);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(imageParams);

        // Set this control to be aligned under the last control in the brightness section
        relativeParams.addRule(RelativeLayout.BELOW, BRIGHTNESS_ICON_ID);
        relativeLayout.addView(announcementsText, relativeParams);

        //Create Icon
        announcementIcon = new ImageView(context);
        announcementIcon.setId(ANNOUNCEMENTS_ICON_ID);
        announcementIcon.setImageResource(R.drawable.volume);

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams = new ViewGroup.MarginLayoutParams(layoutParams);
        imageParams.setMargins(0, DisplayUtils.dp2Px(context, 5), 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(imageParams);

        // Set this control to be aligned under the last
        relativeParams.addRule(RelativeLayout.BELOW, ANNOUNCEMENTS_HEADING_ID);

        // Set this control to be aligned to the left of the parent relative layout
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Add the control
        relativeLayout.addView(announcementIcon, relativeParams);

        // Create the announcements seekbar
        announcementsSeekBar = new SeekBar(context);
        announcementsSeekBar.setId(ANNOUNCEMENTS_SEEKBAR_ID);
        announcementsSeekBar.setMax(100);
        announcementsSeekBar.setEnabled(true);
        announcementsSeekBar.setPadding(announcementsSeekBar.getThumbOffset() / 2, 0, announcementsSeekBar.getThumbOffset() / 2, 0);

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams = new ViewGroup.MarginLayoutParams(layoutParams);
        imageParams.setMargins(DisplayUtils.dp2Px(context, 5), DisplayUtils.dp2Px(context, 5), 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(imageParams);

        // Set this control to be aligned under the last
        relativeParams.addRule(RelativeLayout.BELOW, ANNOUNCEMENTS_HEADING_ID);

        // Set this control to be aligned just to the right of the announcements icon
        relativeParams.addRule(RelativeLayout.RIGHT_OF, ANNOUNCEMENTS_ICON_ID);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Set this control to be aligned on the same row as the announcements icon
        relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, ANNOUNCEMENTS_ICON_ID);

        // Add the control
        relativeLayout.addView(announcementsSeekBar, relativeParams);
    }

    private void createAudioOutputSection(RelativeLayout relativeLayout, Context context)
    {
        // Add a button to pop up a dialog allowing the audio alert output (system/bluetooth/etc) to be selected
        audioOutputButton = new Button(context);
        audioOutputButton.setId(AUDIO_OUTPUT_BUTTON_ID);
        audioOutputButton.setText("Change Audio Alert Output");
        audioOutputButton.setEnabled(true);
        audioOutputButton.setOnTouchListener(new ButtonHighlightListener());

        // Create the relative layout parameters to be used for the button
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams imageParams = new ViewGroup.MarginLayoutParams(layoutParams);
        imageParams.setMargins(DisplayUtils.dp2Px(context, 0), DisplayUtils.dp2Px(context, 12), DisplayUtils.dp2Px(context, 0), DisplayUtils.dp2Px(context, 0));
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(imageParams);

        // Set this control to be aligned under the last
        relativeParams.addRule(RelativeLayout.BELOW, ANNOUNCEMENTS_ICON_ID);

        // Set this button to be centred horizontally on the dialog
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, AUDIO_OUTPUT_BUTTON_ID);

        // Add the button
        relativeLayout.addView(audioOutputButton, relativeParams);
    }

    private void createUI(Context context)
    {
        // Create a relative layout as the parent (background) "container" for the controls
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.BLACK);

        // Set the padding for the parent container
        relativeLayout.setPadding(DisplayUtils.dp2Px(context, 10), DisplayUtils.dp2Px(context, 10), DisplayUtils.dp2Px(context, 10),
                DisplayUtils.dp2Px(context, 10));

        // Mark the container as clickable so taps on it do not fall through to the views beneath
        relativeLayout.setClickable(true);

        // This section is added before the brightness section, yet its heading is placed BELOW the
        // brightness icon. RelativeLayout resolves rules by id at layout time, so the brightness
        // row appears on top.
        createAnnouncementsSection(relativeLayout, context);
        createBrightnessSection(relativeLayout, context);
        createAudioOutputSection(relativeLayout, context);

        setContentView(relativeLayout);
    }

    /**
     * Moves the volume slider. Through its listener this sets the stream volume and restarts the
     * autohide timer when the value changes. SeekBar clamps the value to its range.
     */
    public void setAnnouncementsVolume(int volume)
    {
        AudioStreamType.getCurrentAudioStream(getContentView().getContext());
        announcementsSeekBar.setProgress(volume);
    }

    /**
     * Inverse of brightnessSeekBarValueToAlphaValue, since both compute 230 minus the input. For
     * example, alpha 30 maps to progress 200 and back.
     */
    private int alphaValueToBrightnessSeekBarValue(int alphaValue)
    {
        // Map the alpha value to the position of the brightness seekbar
        int seekbarValue = 230 - alphaValue;
        return seekbarValue;
    }

    /**
     * 255 - 25 = 230, so progress 0 gives alpha 230 and progress 230 gives alpha 0. Moving the
     * slider right lowers the alpha.
     */
    private int brightnessSeekBarValueToAlphaValue(int progressValue)
    {
        return DimmableView.ALPHA_MAX - (progressValue + ALPHA_MIN);
    }

    /**
     * Static, so it reaches the popup only through autohideListener. It opens the output dialog
     * built with the announcer.
     */
    private static class AudioOutputButtonListener implements View.OnClickListener
    {
        private final String TAG = "AlertsDialogPresenter";
        private final Announcer announcer;

        private final VolumeViewAutohideListener autohideListener;

        public AudioOutputButtonListener(Announcer announcer, final VolumeViewAutohideListener autohideListener)
        {
            this.announcer = announcer;
            this.autohideListener = autohideListener;
        }

        @Override
        public void onClick(View v)
        {
            MLog.d(TAG, "Audio output button clicked");

            // Hide the volume view before showing the dialog
            autohideListener.autohide();

            AudioStreamTypeDialogPresenter presenter = new AudioStreamTypeDialogPresenter(announcer);

            final AlertDialog alert = presenter.build(v.getContext());
            alert.show();
        }
    }

    /**
     * TimerTask runs on the Timer's thread, so autohide is posted to autohideHandler to run on the
     * thread that built the view.
     */
    private final class AutohideTimerTask extends TimerTask
    {
        private final Runnable autohideRunnable;

        {
            autohideRunnable = new Runnable()
            {

                @Override
                public void run()
                {
                    autohideListener.autohide();
                }
            };
        }

        @Override
        public void run()
        {
            MLog.d(TAG, "Autohide timer's task is being run");
            autohideHandler.post(autohideRunnable);
        }

    }

    private class BrightnessSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
        {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Also runs for programmatic changes because fromUser is not checked. Each call sets
            // brightness and restarts the timer.
            int alphaValue = brightnessSeekBarValueToAlphaValue(progress);
            autohideListener.setBrightness(alphaValue);
            startAutohideTimer();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    private class AnnouncementsSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        private final Announcer announcer;
        public AnnouncementsSeekBarChangeListener(Announcer announcer)
        {
            this.announcer = announcer;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            int currentAudioStream = AudioStreamType.getCurrentAudioStream(seekBar.getContext());
            // Flags 0 means no system volume panel and no sound on change. Progress is used
            // directly as the stream volume index, which is why the slider max is the stream max.
            audioManager.setStreamVolume(currentAudioStream, progress, 0);
            startAutohideTimer();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Plays the alert only when the drag ends, so the new volume is heard once rather than
            // on every step.
            announcer.sayAlert();
        }
    }

    private class ButtonHighlightListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // IF = Begin highlighting IF the parameter "event" is a motion event which is a "press" or "drag" only:
            if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE))
            {
                // Apply an orange colour filter.
                v.getBackground().setColorFilter(new LightingColorFilter(0x000000, 0xfea50d));
            }
            else
            {
                // Stop highlighting due to finger liftoff, squiggling away from button edge, etc
                v.getBackground().clearColorFilter();
            }
            // Any touch on the button, including the release, restarts the autohide timer.
            startAutohideTimer();
            // Returning false leaves the event unconsumed, so the Button still handles the click.
            return false;
        }
    }
}
