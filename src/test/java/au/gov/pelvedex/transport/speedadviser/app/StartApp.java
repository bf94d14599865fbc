/*
 * A single Robolectric test that walks the setup wizard from start to finish, the way the device
 * would. It builds the director, then takes each activity the director starts for a result: it
 * launches it, runs the services it asked for, taps through it and hands its result back. The loop
 * ends when the director starts nothing more, or when a page is still open after being driven. On
 * the main screen it replays a track file through the location service, logs each change of state,
 * and then uses every control. The screenCount and dialogsShown counters keep the screenshots and
 * printed dialogs in step across all pages.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.app.obb.ObbDownloaderService;
import au.gov.pelvedex.transport.speedadviser.app.obb.SetupWizardDirectorActivity;
import au.gov.pelvedex.transport.speedadviser.file.TrackCsvFile;
import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;
import au.gov.pelvedex.transport.speedadviser.ui.StreetSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app under Robolectric as Android starts it: the launcher activity first, then each
 * page the wizard asks for, handing results back to the director. It plays only the host's part
 * (starting the activities and services asked for, binding services, delivering results) and
 * taps what a user would tap. Each screen's texts are printed and saved as a PNG under
 * target/screens. Run by the README's start command; it is not one of the tests.
 * <p>
 * With -Dobb=sample it first places the sample expansion file where Google Play puts it, so the
 * wizard goes on to unpack it, and the main screen is then fed the sample track's fixes the way
 * LocationService's fused-location callback hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = Host.app();
    private final File screens = new File("target/screens");
    private int screenCount;
    private ServiceController<ObbDownloaderService> downloaderService;
    private LocationService locationService;
    private java.util.List<String> heard;
    private boolean tourTaken;
    private int dialogsShown;

    @Test
    public void start() throws Exception {
        // Old screenshots are removed, so the numbered files show only this run.
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // The same storage figures InstallPathTest uses when both stores have room.
        Host.reportStorage(8_000_000, 4_000_000);
        heard = Host.hearSounds();
        if ("sample".equals(System.getProperty("obb"))) {
            System.out.println("(placed the sample expansion file at " + Host.placeSampleObb() + ")");
        }
        Activity director = Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup().get();
        ShadowActivity.IntentForResult next;
        // Each pass takes one request the director made; the result handed back at the end of the
        // pass makes the director start the next page.
        while ((next = shadowOf(director).getNextStartedActivityForResult()) != null) {
            if (next.requestCode < 0 || next.intent.getComponent() == null) {
                continue; // not a wizard page: started by a page, such as the browser
            }
            Activity page = startPage(next.intent);
            show(page);
            // Stops the run when a page is still open after being driven, or when it is not a page
            // drive knows.
            if (!drive(page)) {
                break;
            }
            System.out.println("-> " + page.getClass().getSimpleName() + " finished with result " + shadowOf(page).getResultCode());
            // Hands the page's result code and intent back as Android would when it finishes,
            // which is what makes the director choose its next page.
            shadowOf(director).receiveResult(next.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            Host.idle();
        }
        System.out.println("Director finishing: " + director.isFinishing());
    }

    /** Android's part in starting a page: the activity, then the services it starts or binds. */
    private Activity startPage(Intent intent) throws Exception {
        Class<?> pageClass = Class.forName(intent.getComponent().getClassName());
        // The downloader controller is prepared once, before the download page is launched, and
        // reused for every start it receives.
        if (pageClass.getSimpleName().equals("SetupWizardDownloadPageActivity") && downloaderService == null) {
            downloaderService = Host.prepareDownloaderService();
        }
        @SuppressWarnings("unchecked")
        Activity page = Host.launch((Class<Activity>) pageClass, intent);
        if (pageClass.getSimpleName().equals("SetupWizardExpandPageActivity")) {
            // Time passes while the page unpacks the database in the background.
            Host.waitFor(() -> Host.expandSettled(page));
        }
        Intent service;
        // Drains every service start the page made. Downloader starts go to the prepared
        // controller with flags 0 and start id 1. A LocationService start creates the instance
        // that runMainScreen later feeds. Any other service intent is dropped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ObbDownloaderService.class.getName())) {
                downloaderService.withIntent(service).startCommand(0, 1);
            } else if (service.getComponent().getClassName().equals(LocationService.class.getName())) {
                locationService = Host.runLocationService(service).get();
            }
        }
        Host.idle();
        return page;
    }

    /** Taps through a page as a user would; false where the run ends at this page. */
    private boolean drive(Activity page) throws Exception {
        // Pages are told apart by simple class name; any other page ends the run.
        switch (page.getClass().getSimpleName()) {
            case "SetupWizardWelcomePageActivity":
                tap(page, "Start");
                break;
            case "SetupWizardDownloadPageActivity":
                // A download page that is still open gets one Resume tap and a screenshot, and the
                // run stops there.
                if (!page.isFinishing()) {
                    tap(page, "Resume");
                    show(page);
                    return false;
                }
                break;
            case "SetupWizardExpandPageActivity":
                // Next raises a dialog; tapping its positive button leads to the Dexter permission
                // request, which is granted, and the permissions asked for are printed.
                tap(page, "Next");
                printNewDialogs();
                System.out.println("[tap Okay]");
                Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
                System.out.println("[Allow " + Arrays.toString(Host.allowDexterRequest()) + "]");
                break;
            case "SetupWizardEULAPageActivity":
                // The EULA is first left through Tour; the TourActivity case sets tourTaken, so
                // the second visit accepts.
                tap(page, tourTaken ? "Accept" : "Tour");
                break;
            case "TourActivity":
                tourTaken = true;
                System.out.println("[tap the exit cross]");
                ((ViewGroup) shadowOf(page).getContentView()).getChildAt(3).performClick();
                Host.idle();
                break;
            case "MainActivity":
                runMainScreen(page);
                useControls(page);
                break;
            default:
                return false;
        }
        // Driving counts as done only if the page finished itself.
        return page.isFinishing();
    }

    /** Feeds the location service that Main started the sample track's fixes. */
    private void runMainScreen(Activity main) throws Exception {
        show(main);
        heard.clear();
        TrackCsvFile track = new TrackCsvFile("track.csv", app);
        String last = "";
        for (int i = 1; track.hasNextLocation(); i++) {
            Location fix = track.getNextLocation();
            // Each fix is pushed by setting the service's currentLocation and calling its
            // broadcast, instead of going through the fused-location callback.
            locationService.currentLocation = fix;
            locationService.broadcastLocationUpdate();
            Host.idle();
            // A screenshot is saved only when this line differs from the one after the previous
            // fix, so a long track gives only a few PNGs.
            String now = mainScreenState(main.getWindow().getDecorView(), new StringBuilder()).toString();
            // getSpeed is in metres per second, so multiplying by 3.6 prints km/h; for example,
            // 13.9 m/s prints as 50.
            System.out.printf("fix %3d at %.0f km/h: %s%s%n", i, fix.getSpeed() * 3.6, now, heard.isEmpty() ? "" : "  says " + heard);
            heard.clear();
            printNewDialogs();
            if (!now.equals(last)) {
                last = now;
                show(main);
            }
        }
    }

    /** Clicks each control on the main screen, as a user would, and shows what each opens. */
    private void useControls(Activity main) throws Exception {
        System.out.println("[tap the wallpaper]");
        // Tapping the wallpaper view opens a popup window, whose content view is read from the
        // application shadow.
        main.findViewById(1010).performClick();
        Host.idle();
        System.out.println("--- popup ---");
        printTexts(shadowOf(app).getLatestPopupWindow().getContentView());
        // Each choice opens an AlertDialog, which is dismissed so the next choice starts from the
        // same screen.
        for (String choice : new String[] {"Licence", "Vehicle", "Alerts", "Record", "Info"}) {
            tap(main, choice);
            printNewDialogs();
            System.out.println("[tap Cancel]");
            ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        }
        tap(main, "Picture");
        // Picture starts PictureActivity for a result. The run launches it itself, clicks the last
        // grid item and hands the result back to Main.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        Activity picture = Host.launch(PictureActivity.class, forResult.intent);
        show(picture);
        System.out.println("[tap the last picture]");
        android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) shadowOf(picture).getContentView()).getChildAt(0);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        shadowOf(main).receiveResult(forResult.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
        show(main);
        for (String screen : new String[] {"Tour", "Terms", "Privacy Policy"}) {
            tap(main, screen);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // An intent with no component is implicit, such as a web link, so it is only printed;
            // explicit intents are launched and captured.
            if (intent.getComponent() == null) {
                System.out.println("(opens " + intent.getData() + " outside the app)");
            } else {
                show(Host.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
            }
        }
        tap(main, "Quit");
        printNewDialogs();
        System.out.println("[tap Quit]");
        // Quit asks for confirmation, and the positive button confirms it.
        Host.tapLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The street sign, speed limit sign and the icons shown, as one line. */
    private StringBuilder mainScreenState(View view, StringBuilder sb) {
        // A hidden view is skipped together with its whole subtree, so icons inside a hidden
        // container never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return sb;
        }
        if (view instanceof StreetSign) {
            sb.append(((StreetSign) view).getText());
        } else if (view instanceof SpeedLimitSign) {
            SpeedLimitSign sign = (SpeedLimitSign) view;
            // -1 means no known limit and prints as none; a dimmed 90 prints as "limit 90 (dimmed)
            // | ".
            sb.append("limit ").append(sign.getSpeedLimit() == -1 ? "none" : sign.getSpeedLimit())
                    .append(sign.isDim() ? " (dimmed)" : "").append(sign.isPulsing() ? " (flashing)" : "").append(" | ");
        } else if (view.getId() == 1040) {
            sb.append("[speed camera] ");
        } else if (view.getId() == 1041) {
            sb.append("[level crossing] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                mainScreenState(((ViewGroup) view).getChildAt(i), sb);
            }
        }
        return sb;
    }

    private void printNewDialogs() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // dialogsShown is kept between calls, so each dialog is printed once, however often this
        // runs.
        for (; dialogsShown < shown.size(); dialogsShown++) {
            Dialog dialog = shown.get(dialogsShown);
            System.out.println("--- dialog ---");
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                System.out.println(alert.getTitle());
                if (alert.getMessage() != null) {
                    System.out.println(alert.getMessage());
                }
                android.widget.ListView items = ((AlertDialog) dialog).getListView();
                // The null check ends the loop at once for dialogs that have no list.
                for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                    System.out.println("  (" + items.getAdapter().getItem(i) + ")");
                }
            }
        }
    }

    private static void tap(Activity page, String label) {
        System.out.println("[tap " + label + "]");
        Host.tap(page, label);
    }

    /** Prints the texts on screen and saves the screen as a PNG. */
    private void show(Activity page) {
        View root = page.getWindow().getDecorView().getRootView();
        // Numbers the screens in order; the third capture taken on MainActivity prints as
        // 03-MainActivity, so the files sort by time.
        String name = String.format("%02d-%s", ++screenCount, page.getClass().getSimpleName());
        System.out.println("=== " + name + " ===");
        printTexts(root);
        printNewDialogs();
        // The NATIVE graphics mode on the class lets draw render real pixels into the bitmap,
        // sized to the laid-out root.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("(saved " + png + ")");
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is a subclass of TextView, so it must be checked first; disabled buttons print
        // with "(disabled)", and TextViews with no text are skipped.
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)") + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
        } else if (view instanceof StreetSign) {
            System.out.println("Street sign: " + ((StreetSign) view).getText());
        } else if (view instanceof SpeedLimitSign) {
            System.out.println("Speed limit sign: " + ((SpeedLimitSign) view).getSpeedLimit());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
