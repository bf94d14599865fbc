/*
 * Drives the expansion-file download step of the setup wizard. onCreate asks the downloader
 * library to start ObbDownloaderService if files are needed. createCustomContent builds the
 * progress views and the client stub that receives the service's messages. onStart and onStop
 * connect and disconnect that stub, and onServiceConnected turns the service's Messenger into the
 * remoteService proxy the buttons use. The service then calls onDownloadStateChanged and
 * onDownloadProgress, which set the status line, dashboard, cellular-approval panel, footer and
 * middle button. Those callbacks and the button listeners share isPaused, remoteService and the
 * last reported total size.
 */
package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;
import au.gov.pelvedex.transport.speedadviser.ui.IQuitApplicationDialogListener;
import au.gov.pelvedex.transport.speedadviser.ui.QuitApplicationDialogPresenter;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Setup wizard page that starts or reattaches to the expansion file download service and shows its
 * progress. It finishes with RESULT_NEXT on Next and RESULT_QUIT on confirmed Quit. It finishes
 * with RESULT_CANCELED straight from onCreate when no download is required.
 */
public class SetupWizardDownloadPageActivity extends AbstractSetupWizardPageActivity implements IDownloaderClient
{
    private static final String TAG = SetupWizardDownloadPageActivity.class.getSimpleName();

    /**
     * The footer shows one of these three texts, depending on the pause and completion state. Each
     * is parsed from HTML once, when the class loads.
     */
    private static final Spanned FOOTER_TEXT_WHEN_PAUSED = Html.fromHtml("Tap the <b>Resume</b> button to restart the download process.");
    private static final Spanned FOOTER_TEXT_WHEN_UNPAUSED = Html.fromHtml("Tap the <b>Pause</b> button to temporarily stop the download process.");
    private static final Spanned FOOTER_TEXT_WHEN_COMPLETED = Html.fromHtml("Tap <b>Next</b> to prepare the data for use.");
    /**
     * Goes into the cellular-approval panel, which is shown instead of the dashboard while the
     * service waits for permission to use mobile data.
     */
    private static final String CELL_WARNING_HTML = "Tap <b>Resume</b> to perform this download over cellular connection. Depending on your data plan, " +
    		"this may cost you money.<br/><br/>Otherwise the download will automatically resume when WiFi becomes available.";

    /**
     * Stays null until onServiceConnected, so the pause and quit handlers check it before sending
     * any request.
     */
    private IDownloaderService remoteService;
    private IStub downloaderClientStub;
    private TextView footer;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView progressPercentTextView;
    private TextView progressFractionTextView;
    private TextView timeRemainingTextView;
    private TextView averageSpeedTextView;
    private View dashboardView;
    private View approveCellularView;
    /**
     * The last state passed to setState. It lets the status text be rewritten only when the state
     * actually changes.
     */
    private int mState;
    /**
     * Mirrors the middle button's label and decides whether the next tap pauses or resumes. Only
     * setButtonPausedState writes it.
     */
    private boolean isPaused;
    /**
     * Taken from the latest progress report. It stays 0 until the first report, so forcing
     * completion before then shows a zero-sized bar and 0 of 0.
     */
    private long totalDownloadSizeInBytes;
    

    @Override
    protected void createCustomContent()
    {
        // The stub routes the service's messages to this activity's IDownloaderClient methods. It
        // must exist before onStart can connect it.
        this.downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

        RelativeLayout.LayoutParams rlp;
        final int padding12dp = DisplayUtils.dp2Px(this, ROUNDED_RECT_INNER_MARGIN_DP);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated with no parent; its placement comes from the RelativeLayout rules below, which
        // put it under the logo and across the rounded rectangle's width.
        View progressLayout = li.inflate(R.layout.obb_progress, null);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(padding12dp, 0, padding12dp, 0);
        rlp.addRule(RelativeLayout.BELOW, LOGO_IMAGE_VIEW_ID);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        mainLayout.addView(progressLayout, rlp);
        
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        progressFractionTextView = findViewById(R.id.progressAsFraction);
        progressPercentTextView = findViewById(R.id.progressAsPercentage);
        averageSpeedTextView = findViewById(R.id.progressAverageSpeed);
        timeRemainingTextView = findViewById(R.id.progressTimeRemaining);
        dashboardView = findViewById(R.id.downloaderDashboard);
        approveCellularView = findViewById(R.id.approveCellular);

        TextView warning = findViewById(R.id.textPausedParagraph1);
        warning.setText(Html.fromHtml(CELL_WARNING_HTML));

        // The footer is anchored to the bottom of the rounded rectangle, and its text is swapped
        // as the download pauses, resumes or completes.
        footer = new TextView(this);
        footer.setTextColor(Color.BLACK);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, CUSTOM_CONTENT_TEXT_SIZE_SP);
        footer.setText(FOOTER_TEXT_WHEN_UNPAUSED);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(padding12dp, 0, padding12dp, padding12dp);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, ROUNDED_RECT_ID);
        mainLayout.addView(footer, rlp);
        
        // Disable Next button until download is complete.
        setRightButtonEnabledState(false);
    }

    
    /**
     * Passes the remembered total as both progress and maximum, so the bar fills and the fraction
     * reads total of total. It is used on completion and when no download is needed.
     */
    private void forceProgressUIToCompleted() 
    {
        updateProgressBar(totalDownloadSizeInBytes, totalDownloadSizeInBytes);
        updateProgressPercentText(100);
        updateTimeRemainingText(0);
        updateProgressFractionText(totalDownloadSizeInBytes, totalDownloadSizeInBytes);
    }


    /**
     * A tap does one of three things. If the cellular-approval panel is visible, it grants
     * cellular use, continues the download and restores the footer. Otherwise it resumes or
     * pauses, depending on isPaused. Taps before the service connects do nothing.
     */
    protected final class PauseResumeButtonClickListener implements OnClickListener
    {
        public void onClick(View v) 
        {
            if (remoteService != null) 
            {
                if (approveCellularView.getVisibility() == View.VISIBLE) 
                {
                    // The flag is set before the continue request so that the resumed transfer may
                    // use mobile data.
                    remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    remoteService.requestContinueDownload();
                    approveCellularView.setVisibility(View.GONE);
                    footer.setVisibility(View.VISIBLE);
                } 
                else 
                {
                    if (isPaused) 
                    {
                        remoteService.requestContinueDownload();
                        setButtonPausedState(false);
                    } 
                    else 
                    {
                        remoteService.requestPauseDownload();
                        setButtonPausedState(true);
                    }
                }
            }
        }
    }


    /**
     * Quitting takes a confirmation. Only quitApplicationConfirmed acts: it asks a connected
     * service to pause and closes the page with RESULT_QUIT. Dismissing the dialog leaves the
     * download running.
     */
    protected final class QuitButtonClickListener implements OnClickListener
    {
        public void onClick(final View buttonAsView)
        {
            MLog.i(TAG, "Quit button clicked");
            final IQuitApplicationDialogListener dialogQuitListenerAsRef = new IQuitApplicationDialogListener()
            {
                public void quitApplicationConfirmed()
                {
                    if (remoteService != null) 
                    {
                        remoteService.requestPauseDownload();
                    }
                    setResult(RESULT_QUIT);
                    finish();
                }
            };
            new QuitApplicationDialogPresenter().build(SetupWizardDownloadPageActivity.this, dialogQuitListenerAsRef).show();
        }
    }
    
    /**
     * Next is disabled in createCustomContent and enabled only by handleDownloadCompleted, so this
     * result means the download finished.
     */
    protected final class NextButtonClickListener implements OnClickListener
    {
        public void onClick(final View buttonAsView)
        {
            MLog.i(TAG, "Next button clicked");
            setResult(RESULT_NEXT);
            finish();
        }
    }

    @Override
    protected ButtonSpec getLeftButtonSpec()
    {
        return new ButtonSpec("Quit", new QuitButtonClickListener());
    }

    @Override
    protected ButtonSpec getMiddleButtonSpec()
    {
        // One listener serves both Pause and Resume, and setButtonPausedState swaps the label.
        return new ButtonSpec("Pause", new PauseResumeButtonClickListener());
    }

    @Override
    protected ButtonSpec getRightButtonSpec()
    {
        return new ButtonSpec("Next", new NextButtonClickListener());
    }

    /**
     * Maps a service state to the status line. Several states share a message, and any state not
     * listed, such as STATE_FAILED, falls through to "Starting...", so the result is never null.
     */
    private String getStateMessage(int state) 
    {
        switch (state) 
        {
            case IDownloaderClient.STATE_IDLE:
                return "Contacting Google Play";

            case IDownloaderClient.STATE_DOWNLOADING:
                return "Downloading speed zone data";

            case IDownloaderClient.STATE_FETCHING_URL:
                return "Locating speed zone data";

            case IDownloaderClient.STATE_CONNECTING:
                return "Connecting to Google Play";

            case IDownloaderClient.STATE_COMPLETED:
                return "Download finished";

            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                return "Download paused: Couldn't setup cellular or WiFi internet connection";

            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                return "Download paused: No cellular or WiFi internet connection";

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return "Download paused";

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return "Download paused: WiFi is disabled";

            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return "Download paused: WiFi is unavailable";

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                return "Download paused: WiFi is disabled";

            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                return "Download paused: WiFi is unavailable";

            case IDownloaderClient.STATE_PAUSED_ROAMING:
                return "Download paused: You are roaming";

            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return "Download paused: External storage unavailable";

            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                return "Download paused: External storage is full";

            case IDownloaderClient.STATE_FAILED_CANCELED:
                return "Download cancelled";

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return "Download paused: Check device has Google account";

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return "Download paused: Check device has Google account";
        }
        return "Starting...";
    }

    /**
     * Enables Next, disables Pause/Resume and shows a full bar. onDownloadStateChanged returns
     * early for this state, so nothing overwrites these settings.
     */
    private void handleDownloadCompleted()
    {
        footer.setText(FOOTER_TEXT_WHEN_COMPLETED);
        setRightButtonEnabledState(true);
        setMiddleButtonEnabledState(false);
        forceProgressUIToCompleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        MLog.i(TAG, "Download activity is being created.getParent()=" + getParent());
        super.onCreate(savedInstanceState);
        try
        {
            // The PendingIntent handed to the service reopens SetupWizardDirectorActivity instead
            // of this page. NEW_TASK is needed when an activity is started from a PendingIntent
            // outside a task, and CLEAR_TOP brings an existing director instance forward.
            final Intent launchIntent = new Intent(this.getApplicationContext(), SetupWizardDirectorActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PendingIntent pendingIntent; 
            final int startDownloadServiceReturnValue;
            // From Android 12 (API 31) every PendingIntent must state whether it is mutable, so
            // the immutable flag is used there and FLAG_UPDATE_CURRENT on older releases.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            else
            {
                pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            startDownloadServiceReturnValue = DownloaderClientMarshaller.startDownloadServiceIfRequired(this.getApplicationContext(), pendingIntent, ObbDownloaderService.class);
            // Only the already-downloaded case is handled here. Any other result leaves the page
            // open to wait for service callbacks once the stub connects in onStart.
            if(startDownloadServiceReturnValue == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
            {
                forceProgressUIToCompleted();
                setResult(RESULT_CANCELED);
                finish();
            }
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // Thrown when the package lookup for this app fails. It is only logged, and the page
            // stays open with no download started.
            MLog.e(TAG, "Cannot find own package! MAYDAY!");
        }
    }
    

    /**
     * Remembers the total for forceProgressUIToCompleted. The percentage multiplies before it
     * divides, in long arithmetic, so precision survives: 3,000,000 of 12,000,000 bytes gives
     * 300,000,000 / 12,000,000 = 25.
     */
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
        totalDownloadSizeInBytes = progress.mOverallTotal;
        setAverageSpeedText(progress.mCurrentSpeed);
        updateProgressBar(progress.mOverallProgress, progress.mOverallTotal);
        updateTimeRemainingText(progress.mTimeRemaining);
        updateProgressPercentText((int)((progress.mOverallProgress * 100) / progress.mOverallTotal));
        updateProgressFractionText(progress.mOverallProgress, progress.mOverallTotal);
    }


    /**
     * Works out, per state, whether the dashboard and the approval panel are visible, whether the
     * bar is indeterminate and whether the button shows Resume, then applies all of it at the end.
     */
    public void onDownloadStateChanged(int newState)
    {
        MLog.i(TAG, "Download state has changed to " + newState);
        // Cases that don't assign these keep the dashboard visible and the approval panel hidden.
        int dashboardVisibility = View.VISIBLE;
        int cellularApprovalVisibility = View.GONE;
        boolean isIndeterminate;
        // This local hides the field of the same name; its value reaches the field through
        // setButtonPausedState at the end.
        boolean isPaused;
        // Runs before the switch so that the status text is updated, and completion is handled,
        // even for STATE_COMPLETED, which returns early.
        setState(newState);
        switch (newState) 
        {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                dashboardVisibility = View.VISIBLE;
                isIndeterminate = true;
                isPaused = false;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                dashboardVisibility = View.VISIBLE;
                isIndeterminate = false;
                isPaused = false;
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                dashboardVisibility = View.GONE;
                isIndeterminate = false;
                isPaused = true;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                isIndeterminate = false;
                isPaused = true;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                isIndeterminate = false;
                isPaused = true;
                break;
            // These states swap the dashboard for the approval panel, and the pause/resume
            // listener then treats a tap on Resume as cellular approval.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                dashboardVisibility = View.GONE;
                cellularApprovalVisibility = View.VISIBLE;
                isIndeterminate = false;
                isPaused = true;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                // Returning here keeps the completed footer and the disabled middle button;
                // setButtonPausedState below would replace the footer text.
                return;
            // States not listed, such as STATE_PAUSED_NETWORK_UNAVAILABLE, STATE_PAUSED_NEED_WIFI
            // and STATE_FAILED_SDCARD_FULL, show an indeterminate bar and Resume, with the
            // dashboard visible.
            default:
                isIndeterminate = true;
                isPaused = true;
                break;
        }
        if (dashboardView.getVisibility() != dashboardVisibility) 
        {
            dashboardView.setVisibility(dashboardVisibility);
        }
        if (approveCellularView.getVisibility() != cellularApprovalVisibility) 
        {
            approveCellularView.setVisibility(cellularApprovalVisibility);
            // The footer is hidden whenever the approval panel shows, so their texts never appear
            // together.
            footer.setVisibility((cellularApprovalVisibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
        }
        progressBar.setIndeterminate(isIndeterminate);
        setButtonPausedState(isPaused);
    }

    /**
     * The proxy wraps the service's Messenger. Passing the stub's Messenger back tells the service
     * where to send state and progress callbacks.
     */
    public void onServiceConnected(Messenger m) 
    {
        MLog.i(TAG, "service connected with messenger " + m);
        remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
    }
    

    @Override
    protected void onStart() 
    {
        MLog.i(TAG, "Download service is being started");
        if (null != downloaderClientStub) 
        {
            MLog.i(TAG, "Connecting client stub");
            // Connecting here and disconnecting in onStop ties the service binding to the time the
            // page is visible.
            downloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() 
    {
        MLog.i(TAG, "Download Service is being stopped");
        if (null != downloaderClientStub) 
        {
            MLog.i(TAG, "Disconnecting client stub");
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        MLog.i(TAG, "Download activity is being destroyed");
        super.onDestroy();
    }
    
    private void setAverageSpeedText(float speed) 
    {
        averageSpeedTextView.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(speed)));
    }

    /**
     * The one place that keeps isPaused, the middle button label and the footer text consistent.
     */
    private void setButtonPausedState(boolean paused) 
    {
        isPaused = paused;
        setMiddleButtonText(paused ? "Resume" : "Pause");
        footer.setText(paused ? FOOTER_TEXT_WHEN_PAUSED : FOOTER_TEXT_WHEN_UNPAUSED);
    }

    /**
     * Rewrites the status text only when the state changes. STATE_COMPLETED still triggers
     * handleDownloadCompleted on every call, including repeats.
     */
    private void setState(int newState) 
    {
        if (mState != newState) 
        {
            mState = newState;
            String message = getStateMessage(newState);
            if (null != message) 
            {
                statusText.setText(message);
            } 
            else 
            {
                statusText.setText("");
            }
        }

        if (newState == IDownloaderClient.STATE_COMPLETED) 
        {
            handleDownloadCompleted();
        }
    }

    private void updateProgressBar(long overallProgress, long overallTotal) 
    {
        // ProgressBar takes int values, so both byte counts are divided by 256 (shift right by 8)
        // to stay in range. For example, 1,048,576 bytes gives a maximum of 4096.
        progressBar.setMax((int)(overallTotal >> 8));
        progressBar.setProgress((int)(overallProgress >> 8));
    }

    private void updateProgressFractionText(long overallProgress, long overallTotal) 
    {
        progressFractionTextView.setText(Helpers.getDownloadProgressString(overallProgress, overallTotal));
    }

    private void updateProgressPercentText(int progress) 
    {
        progressPercentTextView.setText(Integer.toString(progress) + "%");
    }

    private void updateTimeRemainingText(long timeRemaining) 
    {
        // A negative value leaves the previous text in place.
        if (timeRemaining >= 0) 
        {
            timeRemainingTextView.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(timeRemaining)));
        }
    }
}
