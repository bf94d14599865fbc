/*
 * Drives MainActivity under Robolectric against the sample database. Each test launches the
 * screen, takes the LocationService intent it started, runs that service by hand, and pushes
 * made-up fixes through it one simulated second apart. The assertions then read the street sign,
 * the speed limit sign, the zone icons, the wallpaper, the dialogs and the list of sound names
 * heard. All fixes share one clock field that only moves forward, so fixes sent by different
 * helpers within a test stay in order.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayNightTransition;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYearAndTimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;
import au.gov.pelvedex.transport.speedadviser.ui.DimmableView;
import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;
import au.gov.pelvedex.transport.speedadviser.ui.StreetSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

/** The main screen on the sample database, fed fixes the way LocationService hands them on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // Points along the sample streets (see src/main/obb/sample.sql), and their bearings.
    private static final double CHURCH_ST_LAT = -33.8150;
    private static final double JAMES_RUSE_LON = 151.0115;

    /**
     * Replaced in the forced day/night test, so endMain always tears down whichever screen is
     * current.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ServiceController<LocationService> service;
    private List<String> heard;
    /**
     * Timestamp in milliseconds for fixes; send adds one second before each use, so the first fix
     * is stamped one second after this value and each later fix one second after the one before.
     */
    private long time = 1_781_913_600_000L;

    @Before
    public void startMain() throws Exception {
        // Listening starts before the launch, so anything said while the screen starts is also
        // captured.
        heard = Host.hearSounds();
        controller = Host.launchMain();
        main = controller.get();
        // Launching Main must have asked for LocationService, or the test fails here; Robolectric
        // does not run started services itself, so the service is then run by hand.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        service = Host.runLocationService(started);
        // Lets the work queued by the launch and the service start run before any fix is sent.
        Host.idle();
    }

    /** Ends the screen, so that it hears no more of the fixes that later tests send. */
    @After
    public void endMain() {
        controller.pause().stop().destroy();
    }

    /**
     * Every fix moves the clock on by exactly one second, which keeps the speeds and distances in
     * driveEast consistent with one fix per second.
     */
    private void send(double lat, double lon, double kph, float bearing) {
        Host.sendFix(service.get(), time += 1000, lat, lon, kph, bearing);
    }

    /** Fixes a second apart eastwards along Church Street, from the given longitude. */
    private double driveEast(double fromLon, int fixes, double kph) {
        double lon = fromLon;
        // Each step adds kph/3.6 (metres per second) divided by 92600; at 50 km/h that is 13.9 /
        // 92600 ≈ 0.00015. Five fixes from 151.0006 are sent up to about 151.0012, and the value
        // returned, about 151.00135, is one step past the last fix sent.
        for (int i = 0; i < fixes; i++, lon += kph / 3.6 / 92600) {
            send(CHURCH_ST_LAT, lon, kph, 90);
        }
        return lon;
    }

    private String street() {
        // Reads the text of the StreetSign that Host.find locates in the window's view tree.
        return Host.find(main.getWindow().getDecorView(), StreetSign.class).getText();
    }

    private SpeedLimitSign sign() {
        return Host.find(main.getWindow().getDecorView(), SpeedLimitSign.class);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Ids the main screen gives its speed camera and level crossing icons; StartApp checks the
     * same two ids.
     */
    private static final int CAMERA = 1040;
    private static final int LEVEL_CROSSING = 1041;

    @Test
    public void fixesAlongTheSampleStreetsSetTheSigns() {
        double lon = driveEast(151.0006, 5, 50);
        assertEquals("Church Street", street());
        assertEquals(60, sign().getSpeedLimit());
        assertEquals(50, sign().getStateAsToken().currentSpeed);
        assertFalse(shown(CAMERA));

        // Three fixes from 151.0040 going east must bring up the camera icon that the first leg
        // left hidden.
        driveEast(151.0040, 3, 50);
        assertTrue(shown(CAMERA));

        // Heads north (bearing 0) at 85 km/h, with latitude rising 0.0002 per fix from -33.8140
        // while below -33.8125, which gives about eight fixes on James Ruse Drive.
        for (double lat = -33.8140; lat < -33.8125; lat += 0.0002) {
            send(lat, JAMES_RUSE_LON, 85, 0);
        }
        assertEquals("James Ruse Drive", street());
        assertEquals(90, sign().getSpeedLimit());
        assertTrue(sign().isDim());

        // About ten fixes east at 45 km/h along latitude -33.8060 must match Station Street and
        // show the level crossing icon.
        for (double lon2 = 151.0120; lon2 < 151.0140; lon2 += 0.0002) {
            send(-33.8060, lon2, 45, 90);
        }
        assertEquals("Station Street", street());
        assertTrue(shown(LEVEL_CROSSING));

        // Three slow fixes away from the sample streets; with nothing matched, the sign reads
        // Unknown Road and the limit is -1, which StartApp prints as none.
        for (int i = 0; i < 3; i++) {
            send(-33.8000, 151.0300 + i * 0.0001, 20, 90);
        }
        assertEquals("Unknown Road", street());
        assertEquals(-1, sign().getSpeedLimit());
    }

    @Test
    public void dodgyFixesWaitForSignalThenMatchingResumes() {
        double lon = driveEast(151.0006, 5, 50);
        // Three fixes at 0 km/h on one spot after moving bring up the waiting message; two moving
        // fixes then restore the match.
        for (int i = 0; i < 3; i++) {
            send(CHURCH_ST_LAT, lon, 0, 90);
        }
        assertEquals("Waiting for GPS signal", street());

        driveEast(lon, 2, 50);
        assertEquals("Church Street", street());
        assertEquals(60, sign().getSpeedLimit());
    }

    @Test
    public void zonesAreAnnouncedInTheChosenVoice() {
        driveEast(151.0040, 3, 50);
        // Each expected clip name begins with sally_, so these checks also confirm which voice
        // spoke.
        assertTrue(heard.toString(), heard.contains("sally_mobile_speed_camera_zone"));
        for (double lat = -33.8140; lat < -33.8125; lat += 0.0002) {
            send(lat, JAMES_RUSE_LON, 85, 0);
        }
        assertTrue(heard.toString(), heard.containsAll(List.of("sally_variable_speed_limit_zone", "sally_90")));
        for (double lon = 151.0120; lon < 151.0140; lon += 0.0002) {
            send(-33.8060, lon, 45, 90);
        }
        assertTrue(heard.toString(), heard.contains("sally_caution_rail_crossing_ahead"));
    }

    @Test
    public void overspeedFlashesAndWarnsUntilBackUnderTheLimit() {
        double lon = driveEast(151.0006, 3, 50);
        // Cleared after the legal leg, so the next check only sees what the 70 km/h fixes set off;
        // 70 is over the 60 limit on Church Street.
        heard.clear();
        lon = driveEast(lon, 2, 70);
        assertTrue(sign().isPulsing());
        assertTrue(heard.toString(), heard.contains("sally_60"));

        // One fix at 55 km/h, under the limit, is enough to stop the pulsing.
        driveEast(lon, 1, 55);
        assertFalse(sign().isPulsing());
    }

    @Test
    public void signalLossIsDetectedAfterPauseAndResume() throws Exception {
        // Pausing and resuming first, so the signal-loss check runs in a screen that has come back
        // from the background.
        controller.pause().resume();
        driveEast(151.0006, 3, 50);
        heard.clear();
        // Waits a little over ten seconds of real time with no fix sent, then idles so any work
        // that fell due in the gap runs.
        Thread.sleep(10_500);
        Host.idle();
        assertEquals("No GPS Signal", street());
        assertTrue(heard.toString(), heard.contains("sally_no_signal"));
    }

    @Test
    public void wallpaperFollowsTheSampleSunriseAndSunset() {
        // The expected wallpaper comes from the database's own isDaylight answer, not a fixed
        // value, so the test can pass at any hour.
        SpatialDatabase db = new SpatialDatabase(main, DatabaseHelper.getAbsSqlitePath(main, ExpandedDatabaseLocation.INTERNAL),
                new Config("config.properties", main));
        int expected = db.isDaylight(new DayOfYear(), new TimeOfDay()) ? R.drawable.day_mode : R.drawable.night_mode;
        ImageView wallpaper = main.findViewById(1010);
        // Compares the resource the drawable was created from, not its pixels.
        assertEquals(expected, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
    }

    /** A monitor whose next transition, a sunset, is already past, so its timer fires at once. */
    @Test
    public void dayNightMonitorReportsItsTransitionUnlessStoppedFirst() throws Exception {
        // Only findNextDayNightTransitionAfter is overridden: it always reports a sunset one day
        // before the time asked about, so the monitor's timer is already due.
        SpatialDatabase db = new SpatialDatabase(main, "unused", new Config("config.properties", main)) {
            @Override
            public DayNightTransition findNextDayNightTransitionAfter(DayOfYearAndTimeOfDay now) {
                return new DayNightTransition(new DayOfYearAndTimeOfDay(DayOfYear.addDays(now.getDayOfYear(), -1), now.getTimeOfDay()), DaylightEvent.SUNSET);
            }
        };
        List<DaylightEvent> events = new ArrayList<>();
        DayNightMonitor monitor = new DayNightMonitor(events::add, db);
        // First start: the past transition fires, and the half-second wait plus idling lets its
        // event reach the list.
        monitor.startMonitoring();
        Thread.sleep(500);
        Host.idle();
        assertEquals(List.of(DaylightEvent.SUNSET), events);

        // The second start is stopped after 500 ms but before idling, and the list must still hold
        // only the first SUNSET.
        monitor.startMonitoring();
        Thread.sleep(500);
        monitor.stopMonitoring();
        Host.idle();
        assertEquals(List.of(DaylightEvent.SUNSET), events);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowConfig.class, instrumentedPackages = "au.gov.pelvedex.transport.speedadviser.app")
    public void forcedDayOrNightModeSetsTheWallpaperAndBrightness() throws Exception {
        // Each mode tears down the current Main and launches a fresh one, so the new mode is in
        // place before the new screen starts.
        for (DayNightDetectionMode mode : new DayNightDetectionMode[] {DayNightDetectionMode.FORCE_DAY, DayNightDetectionMode.FORCE_NIGHT}) {
            controller.pause().stop().destroy();
            ShadowConfig.dayNight = mode;
            controller = Host.launchMain();
            main = controller.get();
            ImageView wallpaper = main.findViewById(1010);
            boolean day = mode == DayNightDetectionMode.FORCE_DAY;
            assertEquals(day ? R.drawable.day_mode : R.drawable.night_mode, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
            assertEquals(day ? AppPersistentState.DEFAULT_DAY_MODE_BRIGHTNESS : AppPersistentState.DEFAULT_NIGHT_MODE_BRIGHTNESS,
                    Host.find(main.getWindow().getDecorView(), DimmableView.class).getDimmableAlpha());
        }
        // Puts the shared static switches back to their defaults for the tests that follow.
        ShadowConfig.reset();
    }

    @Test
    public void startupShowsTheDataReminderAndTheTrialAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The first dialog shown is the data reminder; the latest dialog is the trial alert, which
        // must not be cancelable.
        ShadowAlertDialog reminder = shadowOf((AlertDialog) dialogs.get(0));
        assertEquals("Update Recommended", reminder.getTitle());
        assertTrue(reminder.getMessage().toString().contains("all weekdays will be considered school days"));
        ShadowAlertDialog trial = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Trial Over", trial.getTitle());
        assertFalse(trial.isCancelable());
    }

    @Test
    public void rotationKeepsTheSigns() {
        driveEast(151.0040, 3, 50);
        // Copies the current configuration and changes only the orientation, so
        // configurationChange sees a rotation.
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals("Church Street", street());
        assertEquals(60, sign().getSpeedLimit());
        assertTrue(shown(CAMERA));
    }

    @Test
    public void refusedLocationIsAskedAgainOnlyWithAnExplanation() {
        // Denies the permission, then reports a refusal twice. With no rationale to show, no new
        // request is made and the last request stays the same object. With the rationale flag set,
        // the explanation dialog appears.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(main.checkLocationPermission());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] refused = {PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertEquals("Speed Adviser Needs Location Access", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void locationServiceRunsInTheForegroundAndIsRestarted() {
        ShadowService shadow = shadowOf(service.get());
        // The service must have gone to the foreground with notification id 2.
        assertNotNull(shadow.getLastForegroundNotification());
        assertEquals(2, shadow.getLastForegroundNotificationId());

        // Destroying the service must lead to LocationService being started again, which shows up
        // after idling as the next started service.
        service.destroy();
        Host.idle();
        Intent restarted = shadowOf(Host.app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), restarted.getComponent().getClassName());
    }
}
