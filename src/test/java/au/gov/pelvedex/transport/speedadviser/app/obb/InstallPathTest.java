/*
 * Runs the setup wizard's install path on a cleared card. Each test sets up files (the sample OBB,
 * a temporary OBB, or an expanded database of the right or wrong size) and storage figures. It
 * then checks which page the director starts, and what the Expand and EULA pages do. Pages are
 * built one at a time and their results are handed back to the director by hand, so the director's
 * next started activity shows what it decided.
 */
package au.gov.pelvedex.transport.speedadviser.app.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.Host;
import au.gov.pelvedex.transport.speedadviser.app.MainActivity;
import au.gov.pelvedex.transport.speedadviser.app.tour.TourActivity;
import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The wizard from the launcher on: the Director's choice of page, Expand and the EULA. */
@RunWith(RobolectricTestRunner.class)
public class InstallPathTest {
    /**
     * The size in bytes the sample database unpacks to; the director passes it to Expand, and a
     * file of another size is not treated as expanded.
     */
    private static final long EXPANDED_SIZE = 77824;

    private SetupWizardDirectorActivity director;

    private Intent startDirector() {
        director = Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup().get();
        // The first activity the director started is its choice of page.
        return shadowOf(director).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private SetupWizardExpandPageActivity startExpandPage() throws Exception {
        Intent expand = startDirector();
        SetupWizardExpandPageActivity page = Robolectric.buildActivity(SetupWizardExpandPageActivity.class, expand).setup().get();
        // Returns only once the background unpack has settled.
        Host.waitFor(() -> Host.expandSettled(page));
        return page;
    }

    private static String status(Activity page) {
        return ((TextView) page.findViewById(R.id.statusText)).getText().toString();
    }

    @Before
    public void noAppFilesYet() {
        // Every test starts with no app files and with room on both stores.
        Host.clearCard();
        Host.reportStorage(8_000_000, 4_000_000);
    }

    @Test
    public void directorOpensExpandWhenOnlyTheObbIsThere() throws Exception {
        Host.placeSampleObb();
        Intent next = startDirector();
        assertEquals(SetupWizardExpandPageActivity.class.getName(), className(next));
        assertEquals(EXPANDED_SIZE, next.getLongExtra(SetupWizardExpandPageActivity.EXTRA_DATABASE_EXPANDED_SIZE_IN_BYTES, 0));
    }

    @Test
    public void directorOpensMainOnlyForAnExpandedDatabaseOfTheExpectedSize() throws Exception {
        Host.installExpandedDatabase();
        assertEquals(MainActivity.class.getName(), className(startDirector()));

        File sqlite = new File(DatabaseHelper.getAbsSqlitePath(Host.app(), ExpandedDatabaseLocation.INTERNAL));
        // Overwrites the database with half the expected size, 38912 zero bytes, so the director
        // goes back to Expand.
        Files.write(sqlite.toPath(), new byte[(int) EXPANDED_SIZE / 2]);
        assertEquals(SetupWizardExpandPageActivity.class.getName(), className(startDirector()));
    }

    @Test
    public void directorOpensDownloadWhenOnlyTheTempObbIsThere() throws Exception {
        File tmp = new File(DatabaseHelper.getAbsMainObbTempPath(Host.app()));
        tmp.getParentFile().mkdirs();
        // Ten bytes at the temporary OBB path are enough for the director to open Download.
        Files.write(tmp.toPath(), new byte[10]);
        assertEquals(SetupWizardDownloadPageActivity.class.getName(), className(startDirector()));
    }

    @Test
    public void expandUnpacksToInternalStorageThenAsksForLocation() throws Exception {
        Host.placeSampleObb();
        SetupWizardExpandPageActivity page = startExpandPage();
        assertEquals("Unpacking completed", status(page));
        assertEquals(ExpandedDatabaseLocation.INTERNAL,
                DatabaseHelper.findAndValidateSqliteFileLocation(Host.app(), EXPANDED_SIZE, 0));

        Host.tap(page, "Next");
        // The dialog's positive button leads to the Dexter location request, which is allowed, and
        // then the page finishes with RESULT_NEXT.
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Host.allowDexterRequest()[0]);
        assertTrue(page.isFinishing());
        assertEquals(AbstractSetupWizardPageActivity.RESULT_NEXT, shadowOf(page).getResultCode());
    }

    @Test
    public void expandUsesTheCardWhenInternalStorageIsFull() throws Exception {
        // Internal space of 1 is too little, so the database must go to the card.
        Host.reportStorage(1, 4_000_000);
        Host.placeSampleObb();
        startExpandPage();
        assertEquals(ExpandedDatabaseLocation.EXTERNAL,
                DatabaseHelper.findAndValidateSqliteFileLocation(Host.app(), EXPANDED_SIZE, 0));
    }

    @Test
    public void expandWithoutRoomOffersRetry() throws Exception {
        // Neither store has room, so unpacking aborts; once room is restored, Retry unpacks again,
        // and the status is polled until it reports completion.
        Host.reportStorage(1, 2);
        Host.placeSampleObb();
        SetupWizardExpandPageActivity page = startExpandPage();
        assertEquals("Unpacking aborted: not enough space", status(page));

        Host.reportStorage(8_000_000, 4_000_000);
        Host.tap(page, "Retry");
        Host.waitFor(() -> status(page).equals("Unpacking completed"));
        assertEquals("Unpacking completed", status(page));
    }

    @Test
    public void eulaAcceptOpensMainAndTourReturnsToTheEula() throws Exception {
        Host.placeSampleObb();
        Intent expand = startDirector();
        // Hands back RESULT_NEXT for Expand without running that page, which moves the director on
        // to the EULA.
        shadowOf(director).receiveResult(expand, AbstractSetupWizardPageActivity.RESULT_NEXT, null);
        Intent eulaIntent = shadowOf(director).getNextStartedActivity();

        SetupWizardEULAPageActivity eula = Robolectric.buildActivity(SetupWizardEULAPageActivity.class, eulaIntent).setup().get();
        Host.tap(eula, "Tour");
        // The EULA's result is passed with no intent; the result code from the Tour tap makes the
        // director start TourActivity.
        shadowOf(director).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);
        Intent tourIntent = shadowOf(director).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), className(tourIntent));

        TourActivity tour = Robolectric.buildActivity(TourActivity.class, tourIntent).setup().get();
        ((android.view.ViewGroup) shadowOf(tour).getContentView()).getChildAt(3).performClick();
        shadowOf(director).receiveResult(tourIntent, shadowOf(tour).getResultCode(), null);
        eulaIntent = shadowOf(director).getNextStartedActivity();
        assertEquals(SetupWizardEULAPageActivity.class.getName(), className(eulaIntent));

        eula = Robolectric.buildActivity(SetupWizardEULAPageActivity.class, eulaIntent).setup().get();
        Host.tap(eula, "Accept");
        shadowOf(director).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), className(shadowOf(director).getNextStartedActivity()));
    }
}
