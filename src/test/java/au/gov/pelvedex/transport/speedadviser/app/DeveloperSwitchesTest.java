/*
 * Turns each developer switch on through ShadowConfig's static fields before launching, then
 * checks the effect through views, heard clips, Robolectric's captured log and log files. Those
 * fields are static and shared by every test, so endMain resets them and tears the screen down; a
 * test that never launches the main screen leaves controller null, which endMain skips.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import au.gov.pelvedex.transport.speedadviser.app.obb.SetupWizardDirectorActivity;
import au.gov.pelvedex.transport.speedadviser.file.TrackCsvFile;
import au.gov.pelvedex.transport.speedadviser.ui.StreetSign;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Each developer switch of config.properties, turned on as a developer would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfig.class, instrumentedPackages = "au.gov.pelvedex.transport.speedadviser.app")
public class DeveloperSwitchesTest {
    private ActivityController<MainActivity> controller;

    @After
    public void endMain() {
        ShadowConfig.reset();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static List<String> logged(String tag) {
        // Messages only, in logging order, for one tag.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private String street() {
        return Host.find(controller.get().getWindow().getDecorView(), StreetSign.class).getText();
    }

    @Test
    public void trackFileFeedsItsFixesThroughThePingButtons() throws Exception {
        ShadowConfig.useTrackFile = true;
        controller = Host.launchMain();
        // With the track file on, launch starts no LocationService; fixes come from the file
        // instead.
        assertEquals(null, shadowOf(Host.app()).getNextStartedService());

        // Each ping button feeds fixes from the track, and the street sign after each tap shows
        // which road the fed fixes have reached.
        Host.tap(controller.get(), "5");
        assertEquals("M4 Western Motorway", street());
        Host.tap(controller.get(), "100");
        assertEquals("James Ruse Drive", street());
        Host.tap(controller.get(), "1000");
        assertEquals("Unknown Road", street());

        // A fresh reader counts rows until getNextLocation returns null; this must equal the
        // asset's lines less the header, so every data row is read.
        TrackCsvFile track = new TrackCsvFile("track.csv", Host.app());
        int fed = 0;
        while (track.getNextLocation() != null) {
            fed++;
        }
        try (InputStream csv = Host.app().getAssets().open("track.csv")) {
            assertEquals(new String(csv.readAllBytes(), StandardCharsets.UTF_8).trim().split("\n").length - 1, fed);
        }
    }

    @Test
    public void anUnreadableTrackFileIsLoggedAndItsPingButtonsFeedNothing() throws Exception {
        ShadowConfig.useTrackFile = true;
        ShadowConfig.trackFile = "missing.csv";
        controller = Host.launchMain();
        Host.tap(controller.get(), "5");
        // With the file unreadable, tapping feeds nothing, so the sign keeps its waiting text and
        // the screen logs why under its tag.
        assertEquals("Waiting for GPS signal", street());
        assertTrue(logged("MainActivity").contains("Could not read track CSV file missing.csv; the ping buttons feed nothing"));
    }

    @Test
    public void testButtonsSayAnOverspeedPhraseAndLog() throws Exception {
        ShadowConfig.showTestButtons = true;
        List<String> heard = Host.hearSounds();
        controller = Host.launchMain();
        heard.clear();
        Host.tap(controller.get(), "Test 1");
        assertEquals(1, heard.size());
        // Test 1 plays exactly one clip, any of five overspeed phrases, so the check accepts the
        // whole set.
        assertTrue(heard.get(0), List.of("sally_decrease_speed", "sally_go_slower", "sally_reduce_speed", "sally_slow_down", "sally_too_fast")
                .contains(heard.get(0)));
        Host.tap(controller.get(), "Test 2");
        assertTrue(logged("MainActivity").contains("Test 2 button pressed"));
    }

    @Test
    public void unitTestsOnStartupRunTheInAppSuiteAgainstTheSampleDatabase() throws Exception {
        ShadowConfig.runUnitTests = true;
        controller = Host.launchMain();
        // Launch runs the in-app suite against the sample database; the log reports one failure
        // and the first TestDatabaseHelper message names the failing method.
        assertTrue(logged("MainActivity").contains("Failures:  1"));
        assertEquals(List.of("Test failure in method testGetSqliteFileSizeInBytes"), logged("TestDatabaseHelper").subList(0, 1));
    }

    @Test
    public void logMessagesGoWhereTheSettingSays() throws Exception {
        // Each destination is set just before building the wizard director, whose creation logs a
        // known line: private goes to the internal files folder, public to the external one.
        ShadowConfig.logTo = au.gov.pelvedex.transport.speedadviser.app.Config.LogMessageDestination.PRIVATE_FILE;
        Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup();
        File privateLog = new File(Host.app().getFilesDir(), "isa_log.txt");
        assertTrue(Files.readString(privateLog.toPath()).contains("Director is being created"));

        ShadowConfig.logTo = au.gov.pelvedex.transport.speedadviser.app.Config.LogMessageDestination.PUBLIC_FILE;
        Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup();
        File publicLog = new File(Host.app().getExternalFilesDir(null), "isa_log.txt");
        assertTrue(Files.readString(publicLog.toPath()).contains("Director is being created"));

        ShadowConfig.logTo = au.gov.pelvedex.transport.speedadviser.app.Config.LogMessageDestination.CONSOLE;
        // Clearing first means the console check sees only this launch's messages.
        ShadowLog.clear();
        Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup();
        assertFalse(logged("SetupWizardDirectorActivity").isEmpty());
    }
}
