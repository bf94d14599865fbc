/*
 * Unpacks the app's bundled SQLite database onto internal or external storage, shows progress, and
 * then requires fine location permission before the wizard can move on. createCustomContent builds
 * the progress and footer views, reads the expected size from the intent extras and calls
 * maybeStartDatabaseExpansion. That method picks a storage location and hands an
 * ExpandSQLiteDatabaseJob to JobEngine along with progress, done and failed callback objects. Each
 * callback changes the page through setPageState, which records the shared pageState field. The
 * Next/Retry listener reads pageState to decide whether to retry the expansion or continue to the
 * permission flow.
 */
package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;
import au.gov.pelvedex.transport.speedadviser.job.ExpandSQLiteDatabaseJob;
import au.gov.pelvedex.transport.speedadviser.job.IJobDoneHandler;
import au.gov.pelvedex.transport.speedadviser.job.IJobFailedHandler;
import au.gov.pelvedex.transport.speedadviser.job.IJobProgressMonitor;
import au.gov.pelvedex.transport.speedadviser.job.JobEngine;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

import com.google.android.vending.expansion.downloader.Helpers;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Setup wizard page that unpacks the speed zone database and then asks for location access.
 */
public class SetupWizardExpandPageActivity
        extends AbstractSetupWizardPageActivity {
    /**
     * Intent extra keys: the byte count drives the progress fraction text, and the display string
     * is inserted into the out-of-space footer message.
     */
    public final static String EXTRA_DATABASE_EXPANDED_SIZE_IN_BYTES = "DbExpandedSizeInBytes";
    public final static String EXTRA_DATABASE_EXPANDED_SIZE_AS_DISPLAYED = "DbExpandedSizeAsDisplayed";
    private static final String TAG = "SetupWizardExpandPageActivity";
    private static final String FOOTER_HTML_WHEN_COMPLETE = "Tap the <b>Next</b> button to review the Terms and Conditions of use.";
    /**
     * The %s is filled with expandedDatabaseSizeAsDisplayed when the page enters the failed state.
     */
    private static final String FOOTER_HTML_FORMAT_WHEN_OUT_OF_SPACE = "Couldn't find %s of free space.<br/><br/>Please clear some space then tap <b>Retry</b>.";
    private static final String STATUS_TEXT_WHEN_EXPANDING = "Unpacking speed zone data";
    private static final String STATUS_TEXT_WHEN_COMPLETE = "Unpacking completed";
    private static final String STATUS_TEXT_WHEN_OUT_OF_SPACE = "Unpacking aborted: not enough space";
    private ProgressBar progressBar;
    private TextView statusTextView;
    private TextView progressPercentTextView;
    private TextView progressFractionTextView;
    private TextView averageSpeedTextView;
    private TextView timeRemainingTextView;
    private View dashboardView;
    private View approveCellularView;
    private TextView footer;
    private String expandedDatabaseSizeAsDisplayed;
    private long expandedDatabaseSizeInBytes;
    /**
     * Null until setPageState first runs, either from the job's begin callback or from a failed
     * location choice; the Next/Retry listener switches on it.
     */
    private PageState pageState;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity; it is
     * passed to the expansion job.
     */
    private Handler handler = new Handler();

    @Override
    protected void createCustomContent() {
        // The same pixel margin is applied to both the progress view and the footer, so both sit
        // inside the rounded rectangle.
        final int dpAsPixels = DisplayUtils.dp2Px(this, ROUNDED_RECT_INNER_MARGIN_DP);
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the RelativeLayout params built below decide where it is
        // placed.
        View obbProgressView = inflater.inflate(R.layout.obb_progress, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpAsPixels, 0, dpAsPixels, 0);
        params.addRule(RelativeLayout.BELOW, LOGO_IMAGE_VIEW_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        params.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);

        mainLayout.addView(obbProgressView, params);

        progressBar = findViewById(R.id.progressBar);
        statusTextView = findViewById(R.id.statusText);
        progressPercentTextView = findViewById(R.id.progressAsPercentage);
        progressFractionTextView = findViewById(R.id.progressAsFraction);
        averageSpeedTextView = findViewById(R.id.progressAverageSpeed);
        timeRemainingTextView = findViewById(R.id.progressTimeRemaining);
        dashboardView = findViewById(R.id.downloaderDashboard);
        approveCellularView = findViewById(R.id.approveCellular);

        statusTextView.setText(SetupWizardExpandPageActivity.STATUS_TEXT_WHEN_EXPANDING);

        // The average speed field stays hidden because nothing in this page ever computes a speed
        // for it.
        averageSpeedTextView.setVisibility(View.INVISIBLE);

        // The footer starts hidden and shows the success text; setPageState later swaps its text
        // and visibility for success or failure.
        footer = new TextView(this);
        footer.setTextColor(Color.BLACK);
        footer.setText(Html.fromHtml(FOOTER_HTML_WHEN_COMPLETE));
        footer.setVisibility(View.INVISIBLE);

        final RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        relParams.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        // The footer sits at the bottom of the rounded rectangle and spans its width. The progress
        // view above sits below the logo.
        relParams.addRule(RelativeLayout.ALIGN_BOTTOM, ROUNDED_RECT_ID);
        relParams.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        relParams.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);

        mainLayout.addView(footer, relParams);

        // Expansion starts only when the intent carries extras; without them no job runs and
        // pageState stays null.
        if (getIntent().getExtras() != null) {
            expandedDatabaseSizeInBytes = getIntent().getExtras().getLong(EXTRA_DATABASE_EXPANDED_SIZE_IN_BYTES);
            expandedDatabaseSizeAsDisplayed = getIntent().getExtras().getString(EXTRA_DATABASE_EXPANDED_SIZE_AS_DISPLAYED);

            maybeStartDatabaseExpansion();
        }
    }

    @Override
    protected ButtonSpec getLeftButtonSpec() {
        return null;
    }

    @Override
    protected ButtonSpec getMiddleButtonSpec() {
        return null;
    }

    /**
     * Only the right button is given a spec; setPageState changes its label and enabled state as
     * the expansion progresses.
     */
    @Override
    protected ButtonSpec getRightButtonSpec() {
        return new ButtonSpec("Next / Retry", new NextRetryButtonClickListener());
    }

    /**
     * Deletes every existing SQLite database first, so each attempt, including a Retry, starts
     * with no partial file. It then checks room on both locations for the file size plus four
     * bytes and chooses a target. For example, with 500 MB free internally, 2 GB free on a
     * writable external volume and an 800 MB file, only EXTERNAL has room, so the job expands
     * there.
     */
    private void maybeStartDatabaseExpansion() {
        DatabaseHelper.deleteAllSqliteDatabases(this);

        long sqliteSizeInBytes = DatabaseHelper.getSqliteFileSizeInBytes(this);
        // Four bytes are added before the room checks; a 1,000,000-byte file is tested as
        // 1,000,004 bytes.
        long expandToSizeInBytes = sqliteSizeInBytes + 4;

        MLog.i(TAG, "According to obb(zip) file, sqlite file size in bytes=" + expandToSizeInBytes);

        boolean internalHasRoom = DatabaseHelper.hasRoomForSqliteFile(expandToSizeInBytes, ExpandedDatabaseLocation.INTERNAL);
        boolean externalHasRoom = DatabaseHelper.hasRoomForSqliteFile(expandToSizeInBytes, ExpandedDatabaseLocation.EXTERNAL);
        boolean externalIsRW = DatabaseHelper.externalIsWriteableAndMounted();

        ExpandedDatabaseLocation targetLocation;

        // External storage counts only if it has room and is also mounted and writable.
        boolean canExpandToExternal = externalHasRoom && externalIsRW;

        boolean canExpandToInternal = internalHasRoom;

        long internalFreeBytes = DatabaseHelper.bytesAvailableAtLocation(ExpandedDatabaseLocation.INTERNAL);
        long externalFreeBytes = DatabaseHelper.bytesAvailableAtLocation(ExpandedDatabaseLocation.EXTERNAL);

        MLog.d(TAG, String.format(
                "internalHasRoom=%s, externalHasRoom=%s, externalIsRW=%s",
                internalHasRoom, externalHasRoom, externalIsRW)
        );

        MLog.d(TAG, String.format(
                "canExpandToInternal=%s, canExpandToExternal=%s",
                canExpandToInternal, canExpandToExternal)
        );

        MLog.d(TAG, String.format(
                "internalFreeBytes=%d, externalFreeBytes=%d",
                internalFreeBytes, externalFreeBytes)
        );

        // Equal free-byte counts are taken to mean both locations share one volume. This test
        // comes first, so INTERNAL is chosen here whatever the room checks found.
        if (internalFreeBytes == externalFreeBytes) {
            MLog.i(TAG, "Detect SD card is virtual, so electing to expand to INTERNAL");
            targetLocation = ExpandedDatabaseLocation.INTERNAL;
        } else if (canExpandToExternal && !canExpandToInternal) {
            MLog.i(TAG, "Expanding to EXTERNAL because there is insufficient room on INTERNAL");
            targetLocation = ExpandedDatabaseLocation.EXTERNAL;
        } else if (!canExpandToExternal && canExpandToInternal) {
            MLog.i(TAG, "Expanding to INTERNAL because there is insufficient room on EXTERNAL");
            targetLocation = ExpandedDatabaseLocation.INTERNAL;
        } else if (canExpandToExternal && canExpandToInternal) {
            MLog.i(TAG, "Sufficient room on both INTERNAL and EXTERNAL. Defaulting to INTERNAL.");
            targetLocation = ExpandedDatabaseLocation.INTERNAL;
        } else {
            MLog.i(TAG, "No room internally or externally.");
            targetLocation = null;
        }

        // With no usable location the page goes straight to the failed state, and no job is
        // started.
        if (targetLocation == null) {
            setPageState(PageState.STATE_EXPANSION_FAILED);
        } else {
            runExpandDatabaseJobAsync(targetLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The job receives the page's Handler, and the three callback objects report begin and
     * progress, completion, and failure back into setPageState.
     */
    private void runExpandDatabaseJobAsync(ExpandedDatabaseLocation targetLocation) {
        final ExpandSQLiteDatabaseJob job = new ExpandSQLiteDatabaseJob(this, targetLocation, this.handler);
        final IJobProgressMonitor monitor = new ExpandDatabaseJobProgressMonitor();
        final IJobDoneHandler doneHandler = new ExpandDatabaseJobDoneHandler();
        final IJobFailedHandler failedHandler = new ExpandDatabaseJobFailedHandler();
        MLog.i(TAG, "About to run ExpandSQLiteDatabaseJob");
        JobEngine.run(job, monitor, doneHandler, failedHandler);
    }

    /**
     * Applies a state to the status text, footer and right button. The Next/Retry listener later
     * reads the stored value to choose its action.
     */
    private void setPageState(PageState state) {
        pageState = state;

        switch (pageState) {
            case STATE_EXPANSION_IN_PROGRESS:
                statusTextView.setText(STATUS_TEXT_WHEN_EXPANDING);
                footer.setVisibility(View.INVISIBLE);
                // The button is disabled while unpacking, so taps cannot reach the listener's
                // in-progress branch through it.
                setRightButtonEnabledState(false);
                setRightButtonText("Next");
                break;
            case STATE_EXPANSION_FAILED:
                // Removes any partially written database before offering Retry, so a retry never
                // finds leftover files.
                DatabaseHelper.deleteAllSqliteDatabases(this);

                statusTextView.setText(STATUS_TEXT_WHEN_OUT_OF_SPACE);
                footer.setText(Html.fromHtml(String.format(FOOTER_HTML_FORMAT_WHEN_OUT_OF_SPACE, expandedDatabaseSizeAsDisplayed)));
                footer.setVisibility(View.VISIBLE);
                setRightButtonEnabledState(true);
                setRightButtonText("Retry");
                break;
            case STATE_EXPANSION_SUCCEEDED:
                statusTextView.setText(STATUS_TEXT_WHEN_COMPLETE);
                footer.setVisibility(View.VISIBLE);
                footer.setText(Html.fromHtml(FOOTER_HTML_WHEN_COMPLETE));
                setRightButtonEnabledState(true);
                setRightButtonText("Next");

                // Forces the display to complete: both sides of the fraction are the full size,
                // 100% is shown and the time remaining is zero, whatever the last progress report
                // said.
                updateProgressFractionText(expandedDatabaseSizeInBytes, expandedDatabaseSizeInBytes);
                updateProgressPercentText(100);
                updateTimeRemainingText(0);
                break;
        }
    }

    private void updateProgressFractionText(long downloaded, long total) {
        progressFractionTextView.setText(Helpers.getDownloadProgressString(downloaded, total));
    }

    private void updateProgressPercentText(int percentage) {
        // For example, 37 is shown as "37%".
        progressPercentTextView.setText("" + percentage + "%");
    }

    private void updateTimeRemainingText(long timeRemaining) {
        // Negative values leave the previous text in place; zero is shown.
        if (timeRemaining >= 0) {
            timeRemainingTextView.setText(getString(R.string.time_remaining,
                    Helpers.getTimeRemaining(timeRemaining)));
        }
    }

    private enum PageState {
        STATE_EXPANSION_IN_PROGRESS,
        STATE_EXPANSION_FAILED,
        STATE_EXPANSION_SUCCEEDED,
    }

    private final class ExpandDatabaseJobProgressMonitor
            implements IJobProgressMonitor {
        /**
         * Zero means no progress has been reported yet; the first report replaces it with a
         * timestamp used as the baseline for estimates.
         */
        private long whenFirstProgressReported = 0;
        private int firstProgressReported;

        @Override
        public void begin() {
            MLog.i(TAG, "Progress monitoring begins!");
            setPageState(PageState.STATE_EXPANSION_IN_PROGRESS);
        }

        @Override
        public void progressed(final int percentComplete) {
            progressBar.setProgress(percentComplete);
            updateTimeRemaining(percentComplete);
            updateProgressFraction(percentComplete);
            updateProgressPercentText(percentComplete);
        }

        private void updateProgressFraction(final int percentComplete) {
            // Bytes are derived from the percentage, so the fraction moves in 1% steps; for
            // example, 25% of 8,000,000 bytes is shown as 2,000,000.
            final long downloadedBytes = (long) ((percentComplete / 100.0) * expandedDatabaseSizeInBytes);
            updateProgressFractionText(downloadedBytes, expandedDatabaseSizeInBytes);
        }

        /**
         * The first call only records the baseline time and percent, and shows no estimate. Later
         * calls divide the elapsed time by the percent gained since that baseline and multiply by
         * the percent left. For example, with a baseline of 10% and a current 30% reached 40,000
         * ms later, each percent took 2,000 ms, so 70 × 2,000 = 140,000 ms remain. No time passed
         * or no percent gained leaves the text unchanged, which also avoids dividing by zero.
         */
        private void updateTimeRemaining(final int percentComplete) {
            if (whenFirstProgressReported == 0) {
                whenFirstProgressReported = System.currentTimeMillis();
                firstProgressReported = percentComplete;
                return;
            }

            final long durationMillis = System.currentTimeMillis() - whenFirstProgressReported;
            if (durationMillis > 0) {
                final int percentDownloadedSoFar = percentComplete - firstProgressReported;

                if (percentDownloadedSoFar > 0) {
                    long millisPerPercentDownloaded = durationMillis / percentDownloadedSoFar;
                    long millisRemainingEstimate = (100 - percentComplete) * millisPerPercentDownloaded;

                    updateTimeRemainingText(millisRemainingEstimate);
                }
            }
        }
    }

    /**
     * The job's result object is ignored; success only moves the page to the completed state.
     */
    private final class ExpandDatabaseJobDoneHandler
            implements IJobDoneHandler {
        @Override
        public void done(Object result) {
            setPageState(PageState.STATE_EXPANSION_SUCCEEDED);
        }
    }

    private final class ExpandDatabaseJobFailedHandler
            implements IJobFailedHandler {
        @Override
        public void failed(String message, Throwable throwable) {
            // Logs the failure, then enters the failed state, which deletes databases and turns
            // the button into Retry.
            MLog.w(TAG, "Failed! " + message, throwable);
            setPageState(PageState.STATE_EXPANSION_FAILED);
        }
    }

    private final class NextRetryButtonClickListener
            implements View.OnClickListener {
        private final int LOCATION_PERMISSION_REQUEST_CODE = 4242;

        /**
         * The first tap without permission shows the disclosure dialog; every later tap from this
         * listener goes straight to the permission request.
         */
        private boolean hasPresentedLocationAccessDisclosureAlert = false;

        @Override
        public void onClick(final View view) {
            MLog.d(TAG, "Next/Retry button clicked when page state is " + pageState);

            // The action depends on pageState: success leads to the permission flow, failure leads
            // to a retry, and anything else is only logged.
            switch (pageState) {
                case STATE_EXPANSION_SUCCEEDED:
                    if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The page finishes only once fine location is granted, returning
                        // RESULT_NEXT.
                        setResult(RESULT_NEXT);
                        finish();
                    } else if (!hasPresentedLocationAccessDisclosureAlert) {
                        // Set before the dialog is shown, so when Okay re-enters onClick it takes
                        // the permission-request branch instead of showing the dialog again.
                        hasPresentedLocationAccessDisclosureAlert = true;

                        new AlertDialog.Builder(view.getContext())
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("Speed Adviser Needs Location Access")
                                .setMessage("Speed Adviser uses your device location to find out what street you are on and provide speed limit alerts.\n\nIf you enable \"All The Time\" location access, Speed Adviser uses location data to provide speed limit alerts even when the app is closed or not in use.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Re-runs the click handler with the same view; the flag
                                        // is now set, so this leads to the system permission
                                        // request.
                                        NextRetryButtonClickListener.this.onClick(view);
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        // On grant, re-running onClick finds the permission granted and finishes
                        // the page. A denial does nothing here, because the dialog listener
                        // explains the denial. Rationale prompts are passed straight through so
                        // the request continues.
                        PermissionListener simplePermissionListener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted(final PermissionGrantedResponse response) {
                                NextRetryButtonClickListener.this.onClick(view);
                            }

                            @Override
                            public void onPermissionDenied(final PermissionDeniedResponse response) {
                                return;
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        };

                        PermissionListener dialogPermissionListener =
                                DialogOnDeniedPermissionListener.Builder
                                        .withContext(view.getContext())
                                        .withTitle("Location Access Required")
                                        .withMessage("Location access is required to locate the road you are travelling on in order to provide speed limit alerts.")
                                        .withButtonText(android.R.string.ok)
                                        .withIcon(R.drawable.icon)
                                        .build();

                        // Forwards each permission result to both listeners, so a grant advances
                        // the page and a denial shows the explanatory dialog.
                        CompositePermissionListener compositePermissionListener =
                                new CompositePermissionListener(simplePermissionListener, dialogPermissionListener);

                        // Casts the view's context to Activity, so the button must be hosted
                        // directly in an Activity context.
                        Dexter.withActivity((Activity) view.getContext())
                                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                .withListener(compositePermissionListener).check();
                    }
                    break;

                case STATE_EXPANSION_FAILED:
                    // Retry repeats the whole process, including the database deletion, the fresh
                    // free-space checks and the location choice.
                    maybeStartDatabaseExpansion();
                    break;

                // While the job runs, or if the state is anything else, a tap is only logged.
                case STATE_EXPANSION_IN_PROGRESS:
                default:
                    MLog.w(TAG, "Unexpected button click while expansion in progress");
            }
        }
    }
}
