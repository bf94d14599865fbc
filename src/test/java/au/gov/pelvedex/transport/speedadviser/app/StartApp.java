package au.gov.pelvedex.transport.speedadviser.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.app.obb.ObbDownloaderService;
import au.gov.pelvedex.transport.speedadviser.app.obb.SetupWizardDirectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android starts it: the launcher activity first, then each
 * page the wizard asks for, handing results back to the director. It plays only the host's part
 * (starting the activities and services asked for, binding services, delivering results) and
 * taps what a user would tap. Each screen's texts are printed and saved as a PNG under
 * target/screens. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int screenCount;
    private ServiceController<ObbDownloaderService> downloaderService;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Activity director = Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup().get();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(director).getNextStartedActivityForResult()) != null) {
            Activity page = startPage(next.intent);
            show(page);
            if (!drive(page)) {
                break;
            }
            System.out.println("-> " + page.getClass().getSimpleName() + " finished with result " + shadowOf(page).getResultCode());
            shadowOf(director).receiveResult(next.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            idle();
        }
        System.out.println("Director finishing: " + director.isFinishing());
    }

    /** Android's part in starting a page: the activity, then the services it starts or binds. */
    private Activity startPage(Intent intent) throws Exception {
        Class<?> pageClass = Class.forName(intent.getComponent().getClassName());
        if (pageClass.getSimpleName().equals("SetupWizardDownloadPageActivity") && downloaderService == null) {
            downloaderService = Robolectric.buildService(ObbDownloaderService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class),
                    downloaderService.get().onBind(new Intent(app, ObbDownloaderService.class)));
        }
        @SuppressWarnings("unchecked")
        Activity page = Robolectric.buildActivity((Class<Activity>) pageClass, intent).setup().get();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ObbDownloaderService.class.getName())) {
                downloaderService.withIntent(service).startCommand(0, 1);
            }
        }
        idle();
        return page;
    }

    /** Taps through a page as a user would; false where the run ends at this page. */
    private boolean drive(Activity page) {
        switch (page.getClass().getSimpleName()) {
            case "SetupWizardWelcomePageActivity":
                tap(page, "Start");
                break;
            case "SetupWizardDownloadPageActivity":
                if (!page.isFinishing()) {
                    tap(page, "Resume");
                    show(page);
                    return false;
                }
                break;
            default:
                return false;
        }
        return page.isFinishing();
    }

    private void tap(Activity page, String label) {
        Button button = findButton(page.getWindow().getDecorView(), label);
        System.out.println("[tap " + label + "]");
        button.performClick();
        idle();
    }

    private Button findButton(View view, String label) {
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts on screen and saves the screen as a PNG. */
    private void show(Activity page) {
        View root = page.getWindow().getDecorView().getRootView();
        String name = String.format("%02d-%s", ++screenCount, page.getClass().getSimpleName());
        System.out.println("=== " + name + " ===");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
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
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)") + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
