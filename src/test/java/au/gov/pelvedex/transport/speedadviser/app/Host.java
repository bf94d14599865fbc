/*
 * Plays Android and the user for the app's Robolectric tests: it prepares storage, the sample
 * database and permissions before launching screens, runs services as the system would, records
 * which sound clips the app plays, and finds and taps views by label or type. Helpers that trigger
 * posted work, such as tap, sendFix and the dialog tap, drain the main looper afterwards so
 * callers can assert straight away. What it installs, such as the media info provider and storage
 * stats, lives in Robolectric's static shadows.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import au.gov.pelvedex.transport.speedadviser.app.obb.ObbDownloaderService;
import au.gov.pelvedex.transport.speedadviser.app.obb.SetupWizardDirectorActivity;
import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/** Android's part, as the start command and the tests play it under Robolectric. */
public class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as Android does: one that finishes in onCreate goes no further. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // Create alone runs onCreate; only an activity that has not finished goes on through
        // start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * The main screen as the launcher opens it once the wizard is done: the sample database
     * unpacked and location allowed.
     */
    public static ActivityController<MainActivity> launchMain() throws IOException {
        // Clearing the card, reporting space, unpacking the sample database and granting location
        // come before the director runs, so it finds the wizard's work done and its next started
        // intent can launch MainActivity.
        clearCard();
        // At 4 KB a block this reports about 32 GB free internally and 16 GB on the card.
        reportStorage(8_000_000, 4_000_000);
        installExpandedDatabase();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity director = Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(director).getNextStartedActivity()).setup();
    }

    /** Places the sample expansion file where Google Play puts it. */
    public static File placeSampleObb() throws IOException {
        File obb = new File(DatabaseHelper.getAbsMainObbPath(app()));
        obb.getParentFile().mkdirs();
        // The source path is relative to the working directory, so tests must run from the module
        // folder.
        Files.copy(new File("src/main/obb", obb.getName()).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return obb;
    }

    /** The sample database as Expand leaves it, unpacked to internal storage. */
    public static void installExpandedDatabase() throws IOException {
        File obb = placeSampleObb();
        File sqlite = new File(DatabaseHelper.getAbsSqlitePath(app(), ExpandedDatabaseLocation.INTERNAL));
        sqlite.getParentFile().mkdirs();
        try (ZipFile zip = new ZipFile(obb)) {
            // Only the zip's first entry is unpacked, taken as the database.
            Files.copy(zip.getInputStream(zip.entries().nextElement()), sqlite.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Android's sound: every clip the app plays lasts half a second. Returns the names of the raw
     * resources the app asks to play, in order, as it asks.
     */
    public static List<String> hearSounds() throws Exception {
        Map<String, String> names = new HashMap<>();
        // A clip's data source is built from its descriptor; the transform keys it on the offset
        // alone, so the app opening the same resource yields the same key as here.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Opens every R.raw resource once to map its key to the field name, which is what the
        // returned list reports.
        for (Field field : R.raw.class.getFields()) {
            try (AssetFileDescriptor clip = app().getResources().openRawResourceFd(field.getInt(null))) {
                names.put(DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength()).toString(), field.getName());
            }
        }
        // Synchronized so additions from any thread and the test's reads do not race.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A source that is not a raw resource adds null to the list.
            heard.add(names.get(source.toString()));
            // Every clip reports a 500 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return heard;
    }

    /** Nothing of this app's on the card yet: Robolectric keeps its folder from test to test. */
    public static void clearCard() {
        // Only files directly inside each folder are deleted.
        for (File dir : new File[] {new File(DatabaseHelper.getAbsMainObbPath(app())).getParentFile(), app().getExternalFilesDir(null)}) {
            File[] files = dir.listFiles();
            // listFiles gives null for a missing folder, which the loop condition treats as empty.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** A mounted card, and the free space the device reports, in 4 KB blocks. */
    public static void reportStorage(int internalFreeBlocks, int externalFreeBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Free and available blocks are registered as the same count, so both measures agree.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, internalFreeBlocks, internalFreeBlocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8_000_000, externalFreeBlocks, externalFreeBlocks);
    }

    /**
     * The download service as Android runs it for the Download page: created once, handed to
     * whoever binds to it.
     */
    public static ServiceController<ObbDownloaderService> prepareDownloaderService() {
        // The service is created once and its binder registered for the component, so every bind
        // from a page gets that binder without another onCreate.
        ServiceController<ObbDownloaderService> service = Robolectric.buildService(ObbDownloaderService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ObbDownloaderService.class),
                service.get().onBind(new Intent(app(), ObbDownloaderService.class)));
        return service;
    }

    /** The location service as Android runs it once the main screen has asked for it. */
    public static ServiceController<LocationService> runLocationService(Intent started) {
        // Flags 0 and start id 1 stand for the first start request.
        return Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, as background work reports in. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls 25 ms apart, about five seconds, then returns whether or not the
        // condition held; callers assert after.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Expand's unpacking has ended: Next is enabled, or the button offers Retry. */
    public static boolean expandSettled(Activity page) {
        Button next = findButton(page.getWindow().getDecorView(), "Next");
        return findButton(page.getWindow().getDecorView(), "Retry") != null || (next != null && next.isEnabled());
    }

    /** Calls the action on the view and every view below it. */
    public static void visit(View view, java.util.function.Consumer<View> action) {
        action.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visit(((ViewGroup) view).getChildAt(i), action);
            }
        }
    }

    /** The first view of the type at or below the root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Walks the whole tree in pre-order, collecting every match, and returns the first, the
        // one met earliest along the leftmost branches.
        List<T> found = new ArrayList<>();
        visit(root, view -> {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /** Hands the app a fix the way LocationService's fused-location callback does. */
    public static void sendFix(LocationService service, long time, double lat, double lon, double kph, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(time);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Location speeds are in metres per second, so 100 km/h is stored as about 27.8.
        fix.setSpeed((float) (kph / 3.6));
        fix.setBearing(bearing);
        fix.setAccuracy(8);
        // Sets the service's current fix directly and calls its broadcast, bypassing the fused
        // provider; idle then delivers the broadcast to the screen.
        service.currentLocation = fix;
        service.broadcastLocationUpdate();
        idle();
    }

    public static Button findButton(View view, String label) {
        // Matches text exactly, depth-first, returning the first hit or null, so tap on a missing
        // label throws a NullPointerException.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Activity page, String label) {
        findButton(page.getWindow().getDecorView(), label).performClick();
        // Draining the main looper puts dialogs, started intents and UI updates from the click in
        // place before the caller checks them.
        idle();
    }

    public static void tapLatestDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Starts the activity Dexter asked for and answers its permission prompt with Allow. */
    public static String[] allowDexterRequest() {
        Intent intent;
        // Pops started activities until Dexter's, dropping any earlier ones from the queue.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
                idle();
                ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
                // Permissions are granted in the shadow before the result is delivered, so code
                // reacting to the callback sees them as held.
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                idle();
                return request.requestedPermissions;
            }
        }
        // No Dexter activity was started, so nothing was requested.
        return new String[0];
    }
}
