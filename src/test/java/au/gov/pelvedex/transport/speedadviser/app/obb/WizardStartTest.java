/*
 * Walks the setup wizard's first run by playing the director's part by hand. The director is
 * built, the intent it recorded for its next page is taken, and that page is built from the same
 * intent. A page's result code is then passed back with receiveResult, and the director's next
 * started activity is read; this is how a test steps from Welcome to Download or Expand. The
 * director and the current page intent are kept in fields because each hand-back must name the
 * intent that page was started with.
 */
package au.gov.pelvedex.transport.speedadviser.app.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The first-run path: the launcher with nothing installed, Welcome and Download. */
@RunWith(RobolectricTestRunner.class)
public class WizardStartTest {
    /**
     * Set by startWelcome, which every test runs first; all hand-backs and confirmQuit's finishing
     * check use it.
     */
    private SetupWizardDirectorActivity director;
    /**
     * Replaced whenever the director starts another page; receiveResult matches the request by
     * this intent, so it must name the page whose result is handed back.
     */
    private Intent pageIntent;

    /**
     * Runs before every test, so each test starts from Host.clearCard and the same
     * Host.reportStorage figures.
     */
    @Before
    public void nothingInstalled() {
        Host.clearCard();
        Host.reportStorage(8_000_000, 4_000_000);
    }

    private SetupWizardWelcomePageActivity startWelcome() {
        // setup() takes the director through create, start and resume; the page it starts
        // meanwhile is only recorded, and getNextStartedActivity takes that intent off the queue.
        director = Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup().get();
        pageIntent = shadowOf(director).getNextStartedActivity();
        assertEquals(SetupWizardWelcomePageActivity.class.getName(), pageIntent.getComponent().getClassName());
        return Robolectric.buildActivity(SetupWizardWelcomePageActivity.class, pageIntent).setup().get();
    }

    /** Welcome's Start, then the Download page as the Director starts it, with its service. */
    private SetupWizardDownloadPageActivity startDownload(ServiceController<ObbDownloaderService> service, boolean deliverStart) {
        SetupWizardWelcomePageActivity welcome = startWelcome();
        Host.tap(welcome, "Start");
        shadowOf(director).receiveResult(pageIntent, shadowOf(welcome).getResultCode(), null);
        pageIntent = shadowOf(director).getNextStartedActivity();
        SetupWizardDownloadPageActivity page = Robolectric.buildActivity(SetupWizardDownloadPageActivity.class, pageIntent).setup().get();
        // Null when the page started no service; then nothing is delivered.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        // With the start delivered, the page ends at the unlicensed pause; without it, the status
        // stays at Contacting Google Play, as the two download tests show.
        if (deliverStart && started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        // Runs work queued on the main looper, such as state messages posted through the download
        // messengers, before the page is read.
        Host.idle();
        return page;
    }

    private static String status(Activity page) {
        return ((TextView) page.findViewById(R.id.statusText)).getText().toString();
    }

    /**
     * The result code is read only after the positive button, since a single Quit tap only asks;
     * handing it back must then finish the director.
     */
    private void confirmQuit(Activity page) {
        Host.tap(page, "Quit");
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AbstractSetupWizardPageActivity.RESULT_QUIT, shadowOf(page).getResultCode());
        shadowOf(director).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        assertTrue(director.isFinishing());
    }

    @Test
    public void launcherWithNothingInstalledShowsWelcomeWithObbSizes() {
        SetupWizardWelcomePageActivity welcome = startWelcome();
        String header = ((TextView) welcome.findViewById(SetupWizardWelcomePageActivity.HEADER_VIEW_ID)).getText().toString();
        assertTrue(header, header.contains("download 9KB of speed zone data"));
        assertTrue(header, header.contains("5MB of free space"));
    }

    @Test
    public void welcomeQuitAsksFirstThenEndsTheWizard() {
        SetupWizardWelcomePageActivity welcome = startWelcome();
        Host.tap(welcome, "Quit");
        // Cancelling leaves the page running; confirmQuit then shows that Quit still ends the
        // wizard.
        Host.tapLatestDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(welcome.isFinishing());
        confirmQuit(welcome);
    }

    @Test
    public void downloadEndsUnlicensedAndResumeIsRefusedAgain() {
        SetupWizardDownloadPageActivity page = startDownload(Host.prepareDownloaderService(), true);
        assertEquals("Download paused: Check device has Google account", status(page));
        assertFalse(Host.findButton(page.getWindow().getDecorView(), "Next").isEnabled());

        // Resuming after the unlicensed pause is refused: the status stays the same and Resume is
        // still offered.
        Host.tap(page, "Resume");
        assertEquals("Download paused: Check device has Google account", status(page));
        assertTrue(Host.findButton(page.getWindow().getDecorView(), "Resume") != null);
    }

    @Test
    public void downloadPausesAndResumesThroughTheService() {
        SetupWizardDownloadPageActivity page = startDownload(Host.prepareDownloaderService(), false);
        assertEquals("Contacting Google Play", status(page));

        Host.tap(page, "Pause");
        assertEquals("Download paused", status(page));
        Host.tap(page, "Resume");
        assertEquals("Download paused: Check device has Google account", status(page));
    }

    @Test
    public void downloadQuitEndsTheWizard() {
        confirmQuit(startDownload(Host.prepareDownloaderService(), true));
    }

    @Test
    public void downloadHandsBackToTheDirectorWhenTheObbIsAlreadyThere() throws Exception {
        SetupWizardWelcomePageActivity welcome = startWelcome();
        Host.tap(welcome, "Start");
        shadowOf(director).receiveResult(pageIntent, shadowOf(welcome).getResultCode(), null);
        pageIntent = shadowOf(director).getNextStartedActivity();
        // Placed after the director has chosen Download but before that page is created, so the
        // page finds the file at launch and finishes at once, and its result sends the director to
        // Expand.
        Host.placeSampleObb();

        SetupWizardDownloadPageActivity page = Host.launch(SetupWizardDownloadPageActivity.class, pageIntent);
        assertTrue(page.isFinishing());
        shadowOf(director).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        assertEquals(SetupWizardExpandPageActivity.class.getName(),
                shadowOf(director).getNextStartedActivity().getComponent().getClassName());
    }
}
