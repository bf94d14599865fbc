/*
 * Drives the real main screen under Robolectric, each test tapping buttons, dialogs and popups as
 * a user would and feeding LocationService fixes through Host. Before each test the screen is
 * launched, the service it asked for is taken from the shadow application's started-service queue
 * and run, and launch-time clips are cleared, so each test's list holds only its own sounds.
 * Assertions read back saved preferences, button icons, the speed limit sign and the clips asked
 * for; after each test the screen is torn down so it stops listening for fixes.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.tour.TourActivity;
import au.gov.pelvedex.transport.speedadviser.app.tour.TourPageDataSingleton;
import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.AudioStreamType;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;
import au.gov.pelvedex.transport.speedadviser.ui.ButtonBar;
import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;
import au.gov.pelvedex.transport.speedadviser.ui.VehicleDialogPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Each control on the main screen, clicked as a user clicks it. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Expected target of both the Info dialog's fourth item and the Privacy Policy button,
     * compared as a parsed Uri.
     */
    private static final String PRIVACY_URL = "https://privacy.example/speeding/speedadviser/privacy.html";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private LocationService service;
    private List<String> heard;
    /**
     * Fix timestamp in milliseconds; send adds one second before every fix, so fix times strictly
     * increase within a test.
     */
    private long time = 1_781_913_600_000L;

    @Before
    public void startMain() throws Exception {
        heard = Host.hearSounds();
        controller = Host.launchMain();
        main = controller.get();
        // Running the service from the intent the screen started gives the tests the instance
        // whose broadcasts the screen hears.
        service = Host.runLocationService(shadowOf(Host.app()).getNextStartedService()).get();
        heard.clear();
    }

    /** Ends the screen, so that it hears no more of the fixes that later tests send. */
    @After
    public void endMain() {
        controller.pause().stop().destroy();
    }

    private void send(double lat, double lon, double kph, float bearing) {
        // Pre-incrementing puts the first fix one second after the starting value and each later
        // one a second after the last.
        Host.sendFix(service, time += 1000, lat, lon, kph, bearing);
    }

    /** Five fixes a second apart eastwards along the motorway at 100 km/h. */
    private void driveOnTheMotorway() {
        // 0.0003° of longitude at latitude 33.8° is about 111 km × cos 33.8° × 0.0003 ≈ 28 m, the
        // distance 100 km/h covers in the second between fixes, so positions and speeds agree.
        for (double lon = 150.9960; lon < 150.9975; lon += 0.0003) {
            send(-33.8150, lon, 100, 90);
        }
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a button bar dialog, picks an item and taps its positive button. */
    private void choose(String button, int item) {
        Host.tap(main, button);
        // The item index is its position in the dialog's list; selecting it and then pressing the
        // positive button makes the choice.
        shadowOf(dialog()).clickOnItem(item);
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private int icon(String button) {
        // Index 1 of getCompoundDrawables is the top drawable, where the bar's buttons carry their
        // icon; the shadow reports the resource it came from.
        Drawable top = Host.findButton(main.getWindow().getDecorView(), button).getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId();
    }

    private AppPersistentState saved() {
        // Reads the same private preferences the activity writes, so assertions check what was
        // saved, not only what is shown.
        return new AppPersistentState(main.getPreferences(Context.MODE_PRIVATE));
    }

    private int limit() {
        return Host.find(main.getWindow().getDecorView(), SpeedLimitSign.class).getSpeedLimit();
    }

    private String loadedPage(Intent intent) {
        // Runs the static page activity on the screen's intent and reads the URL its WebView, the
        // content view's first child, last loaded.
        Activity page = Robolectric.buildActivity(StaticHTMLWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) shadowOf(page).getContentView()).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        // Each call pops the next started activity, so successive calls see intents in the order
        // they were started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void wallpaperTapOpensBrightnessAndVolumeThatHideThemselves() throws Exception {
        // Id 1010 is the wallpaper ImageView; inside the popup's own tree 2010 is the brightness
        // bar and 1010 the volume bar.
        main.findViewById(1010).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar brightness = popup.getContentView().findViewById(2010);
        SeekBar volume = popup.getContentView().findViewById(1010);

        // Progress 130 must save brightness 100 for whichever mode the wallpaper shows, told apart
        // by whether its drawable is the day image.
        brightness.setProgress(130);
        boolean day = shadowOf(((ImageView) main.findViewById(1010)).getDrawable()).getCreatedFromResId() == R.drawable.day_mode;
        assertEquals(100, day ? saved().getDayModeBrightness() : saved().getNightModeBrightness());

        volume.setProgress(2);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(2, audio.getStreamVolume(AudioStreamType.getCurrentAudioStream(main)));

        // Real time past the popup's hide timer, then idle runs the queued hide.
        Thread.sleep(5_500);
        Host.idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void volumeKeyAndAudioOutputChoice() {
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int stream = AudioStreamType.getCurrentAudioStream(main);
        audio.setStreamVolume(stream, 3, 0);
        // With the stream at 3, one volume-up press opens the same popup and raises the stream to
        // 4.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(4, audio.getStreamVolume(stream));

        Host.findButton(popup.getContentView(), "Change Audio Alert Output").performClick();
        Host.idle();
        assertFalse(popup.isShowing());
        shadowOf(dialog()).clickOnItem(1);
        // Item 1 selects AudioStreamType's second value at once, and the alert clip plays on it as
        // a preview.
        assertEquals(AudioStreamType.values()[1].getAudioStream(), AudioStreamType.getCurrentAudioStream(main));
        assertTrue(heard.toString(), heard.contains("sally_alert"));
    }

    @Test
    public void licenceChoiceIsSavedShownAndLimitsTheSpeed() {
        choose("Licence", 0);
        assertEquals(LicenceType.P1, saved().getUser().getLicence());
        assertEquals(R.drawable.button_licence_p1plate, icon("Licence"));

        driveOnTheMotorway();
        // On this stretch the sign shows 90 for a P1 driver, and the P-plate limit clip is
        // announced.
        assertEquals(90, limit());
        assertTrue(heard.toString(), heard.contains("sally_p_plate_limit"));
    }

    @Test
    public void vehicleChoiceIsSavedShownAndLimitsTheSpeed() {
        // The enum ordinal is used as the list position, so the list must follow VehicleType's
        // declaration order.
        choose("Vehicle", VehicleType.HEAVY.ordinal());
        assertEquals(VehicleType.HEAVY, saved().getUser().getVehicle());
        assertEquals(R.drawable.button_vehicle_heavy, icon("Vehicle"));

        driveOnTheMotorway();
        assertEquals(100, limit());
        assertTrue(heard.toString(), heard.contains("sally_heavy_vehicle_limit"));
    }

    @Test
    public void reusedVehicleDialogForgetsACancelledTap() {
        User user = new User(LicenceType.FULL, VehicleType.LIGHT, RecordingType.NOT_RECORDING, AlertType.FEMALE_VOICE);
        VehicleDialogPresenter presenter = new VehicleDialogPresenter();
        AlertDialog dialog = presenter.build(main, user);
        dialog.show();
        shadowOf(dialog).clickOnItem(VehicleType.HEAVY.ordinal());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialog = presenter.build(main, user);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(VehicleType.LIGHT, user.getVehicle());
    }

    /** A bar without Licence, Vehicle, Record and Privacy Policy, as the settings can have it. */
    @Test
    public void barShowsOnlyTheButtonsItIsGivenAndOutlivesTheirSettings() {
        User user = new User(LicenceType.FULL, VehicleType.LIGHT, RecordingType.NOT_RECORDING, AlertType.FEMALE_VOICE);
        // The boolean flags choose which buttons appear; as built here Terms is present and
        // Privacy Policy absent.
        ButtonBar bar = new ButtonBar(main, user, false, false, false, true, true, true, false, true, null, new Config("config.properties", main), null);
        assertNotNull(Host.findButton(bar, "Terms"));
        assertNull(Host.findButton(bar, "Privacy Policy"));
        // The test passes only if changing the user after the bar is built throws nothing.
        user.setLicence(LicenceType.P1);
        user.setVehicle(VehicleType.HEAVY);
        user.setRecording(RecordingType.RECORDING);
    }

    @Test
    public void alertsChoicePreviewsAndSetsTheVoice() {
        Host.tap(main, "Alerts");
        shadowOf(dialog()).clickOnItem(AlertType.MALE_VOICE.ordinal());
        // Picking an item previews that voice at once, before the positive button commits it.
        assertTrue(heard.toString(), heard.contains("ben_male_voice"));
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AlertType.MALE_VOICE, saved().getUser().getAlert());
        assertEquals(R.drawable.button_alerts_speech_male, icon("Alerts"));

        heard.clear();
        driveOnTheMotorway();
        // With the male voice the drive yields exactly one clip, the 110 announcement in that
        // voice.
        assertEquals(List.of("ben_110"), heard);

        choose("Alerts", AlertType.NONE.ordinal());
        heard.clear();
        // 0.00015° of longitude here is about 14 m, what 50 km/h covers in a second, giving about
        // six fixes on a road the sign shows as 60; with alerts off nothing may be heard.
        for (double lon = 151.0006; lon < 151.0015; lon += 0.00015) {
            send(-33.8150, lon, 50, 90);
        }
        assertEquals(60, limit());
        assertTrue(heard.toString(), heard.isEmpty());
    }

    @Test
    public void pictureChosenBecomesTheWallpaper() {
        Host.tap(main, "Picture");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) shadowOf(picture).getContentView()).getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());

        grid.getAdapter().getView(2, null, grid).performClick();
        // The two activities are built separately, so the picker's result code and intent are
        // delivered to the main screen by hand.
        shadowOf(main).receiveResult(intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
        ImageView wallpaper = main.findViewById(1010);
        assertEquals(R.drawable.night_mode_blurred, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordingWritesTheFixesThenEmailsOrDiscardsThem() throws Exception {
        // The recorder's output in the external files folder, which clearCard empties before each
        // launch.
        File csv = new File(main.getExternalFilesDir(null), "track_output.csv");
        Host.tap(main, "Record");
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.button_record_on, icon("Record"));
        driveOnTheMotorway();
        // One header line plus one row per fix of the five-fix drive.
        assertEquals(1 + 5, Files.readAllLines(csv.toPath()).size());

        Host.tap(main, "Record");
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The started intent carries the send intent as its EXTRA_INTENT extra, which attaches the
        // CSV by file Uri.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Uri.fromFile(csv), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(RecordingType.NOT_RECORDING, saved().getUser().getRecording());

        Host.tap(main, "Record");
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        driveOnTheMotorway();
        // Stopping this time with item 1 discards the drive, leaving only the header line.
        choose("Record", 1);
        assertEquals(1, Files.readAllLines(csv.toPath()).size());
    }

    @Test
    public void tourTermsInfoAndPrivacyOpenTheirPages() {
        Host.tap(main, "Tour");
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, nextStarted()).setup().get();
        // The pager is the tour content view's second child.
        ViewPager pager = (ViewPager) ((ViewGroup) shadowOf(tour).getContentView()).getChildAt(1);
        assertEquals(TourPageDataSingleton.getInstance().getPageCount(), pager.getAdapter().getCount());

        Host.tap(main, "Terms");
        assertEquals("file:///android_asset/terms-of-use.html", loadedPage(nextStarted()));
        main.findViewById(1100).performClick();
        assertEquals("file:///android_asset/terms-of-use.html", loadedPage(nextStarted()));

        Host.tap(main, "Info");
        // Item 1 opens the bundled info page; item 3 fires a view intent for the privacy policy.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("file:///android_asset/info.html", loadedPage(nextStarted()));
        Host.tap(main, "Info");
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(Uri.parse(PRIVACY_URL), nextStarted().getData());

        Host.tap(main, "Privacy Policy");
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(PRIVACY_URL), privacy.getData());
    }

    @Test
    public void quitAsksThenEndsTheApp() {
        Host.tap(main, "Quit");
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Quitting finishes the activity and sets result code 90.
        assertEquals(90, shadowOf(main).getResultCode());
    }
}
