package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.MainActivity;
import au.gov.pelvedex.transport.speedadviser.app.tour.TourActivity;
import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;

/**
 * The SetupWizardDirectorActivity directs the SetupWizard, which is a series of "Result Activities" in sequence.
 * <p>
 * It ferries results from those Activities back to the next Result activity until eventually we reach the "Main" Activity.
 */
public class SetupWizardDirectorActivity extends Activity {
    private static final String TAG = SetupWizardDirectorActivity.class.getSimpleName();

    private ObbProperties obbProperties;

    // Our "Director" receiver is essentially a finite state machine with behaviour dependent on which Result activity has just finished
    enum SetupWizardPage {
        WELCOME_PAGE, // welcome pg
        DOWNLOAD_PAGE, // download pg
        EXPAND_PAGE, // expand pg
        EULA_PAGE, // EULA pg
        MAIN_ACTIVITY, // main activity
        TOUR_ACTIVITY
    }


    private void animatePageTransition() {
        final int enterAnimation = R.anim.pull_in_from_right;
        final int exitAnimation = R.anim.pull_out_to_left;
        overridePendingTransition(enterAnimation, exitAnimation);
    }


    @SuppressWarnings("unused")
    private void debugDirectories() {  // Debugging: useful for finding where things are
        MLog.i(TAG, "Environment.getExternalStorageDirectory() = " + Environment.getExternalStorageDirectory());
        MLog.i(TAG, "Environment.getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS) = " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        MLog.i(TAG, "Environment.getDataDirectory() = " + Environment.getDataDirectory());
        MLog.i(TAG, "Environment.getRootDirectory() = " + Environment.getRootDirectory());
        MLog.i(TAG, "EXTERNAL = this.getExternalFilesDir(null) = " + this.getExternalFilesDir(null));
        MLog.i(TAG, "this.getFilesDir() = " + this.getFilesDir().getAbsolutePath());
        MLog.i(TAG, "this.getPackageName()" + this.getPackageName());
        MLog.i(TAG, "INTERNAL = this.getDatabasePath(nsw.sqlite) = " + this.getDatabasePath("nsw.sqlite"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // What 'page' just delivered a result to us?
        SetupWizardPage pageGivingUsResult = SetupWizardPage.values()[requestCode];
        MLog.i(TAG, String.format("Got result %d for page %s", resultCode, pageGivingUsResult.name()));

        // Any result code a case does not handle is ignored, and no further page is started.
        switch (pageGivingUsResult) {
            case WELCOME_PAGE:
                if (resultCode == AbstractSetupWizardPageActivity.RESULT_NEXT) {
                    // User selected installation option. Launch the download_page.
                    showDownloadPage(true);
                } else if (resultCode == AbstractSetupWizardPageActivity.RESULT_QUIT) {
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // This is a special case. The user "stabbed the back button".
                    // WELCOME is the zeroth wizard page that can not be backed out any further,
                    // so drop back into what we're supposed to be doing, in state-appropriate fashion.
                    MLog.i(TAG, "Received RESULT_CANCELED from WELCOME_PAGE");
                    showStateAppropriatePage();
                }
                break;
            case DOWNLOAD_PAGE:
                if (resultCode == AbstractSetupWizardPageActivity.RESULT_NEXT) {
                    // User hit the next button. Launch the expand_page.
                    showExpandPage(true);
                } else if (resultCode == AbstractSetupWizardPageActivity.RESULT_QUIT) {
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // This is a special case. The user "stabbed the back button". Go to a state-appropriate page
                    MLog.i(TAG, "Received RESULT_CANCELED from DOWNLOAD_PAGE");
                    showStateAppropriatePage();
                }
                break;
            case EXPAND_PAGE:
                if (resultCode == AbstractSetupWizardPageActivity.RESULT_NEXT) {
                    // Database has now expanded. Leave us at the EULA page to finish off
                    showEULAPage(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // This is a special case. The user "stabbed the back button". Go to a state-appropriate page
                    MLog.i(TAG, "Received RESULT_CANCELED from EXPAND_PAGE");
                    showStateAppropriatePage();
                }
                break;
            case EULA_PAGE:
                if (resultCode == AbstractSetupWizardPageActivity.RESULT_NEXT) {
                    // Finished EULA page. Dropping us into the main activity
                    startMainActivity(true);
                } else if (resultCode == SetupWizardEULAPageActivity.RESULT_TOUR) {
                    // User selected to start the Tour Activity instead of the main activity
                    startTourActivity(true);
                }
                break;
            case MAIN_ACTIVITY:
                if (resultCode == AbstractSetupWizardPageActivity.RESULT_QUIT) {
                    // Main activity finished itself. End everything
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // This is a special case. The user "stabbed the back button". Go to a state-appropriate page
                    MLog.i(TAG, "Received RESULT_CANCELED from MAIN_ACTIVITY");
                    showStateAppropriatePage();
                }
                break;
            case TOUR_ACTIVITY:
                if (resultCode == TourActivity.RESULT_FINISHED) {
                    // User has finished the Tour Activity, so return them to the EULA page
                    MLog.i(TAG, "Received RESULT_FINISHED from TOUR_ACTIVITY");
                    showEULAPage(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logging is initialised before any MLog call.
        MLog.init(new Config("config.properties", this), this);
        MLog.i(TAG, "Director is being created. About to fetch obb.properties");

        // This must be loaded before showStateAppropriatePage, which reads the expanded size and
        // its tolerance from it.
        obbProperties = new ObbProperties("obb.properties", this);

        // Go into the wizard at a 'state-appropriate' page.
        showStateAppropriatePage();
    }


    @Override
    protected void onDestroy() {
        MLog.i(TAG, "SetupWizardDirectoryActivity is being destroyed");
        super.onDestroy();
    }

    /**
     * Show the Download Activity Screen
     */
    private void showDownloadPage(boolean doAnimatePageTransition) {
        Intent downloadIntent = new Intent(SetupWizardDirectorActivity.this, SetupWizardDownloadPageActivity.class);
        // Note that receiving intent class determines behaviour
        startActivityForResult(downloadIntent, SetupWizardPage.DOWNLOAD_PAGE.ordinal());
        // overridePendingTransition applies to the activity just started, so it must follow
        // startActivityForResult.
        if (doAnimatePageTransition) {
            animatePageTransition();
        }
    }

    private void showEULAPage(boolean doAnimatePageTransition) {
        Intent eulaIntent = new Intent(SetupWizardDirectorActivity.this, SetupWizardEULAPageActivity.class);
        // Note that receiving intent class determines behaviour
        startActivityForResult(eulaIntent, SetupWizardPage.EULA_PAGE.ordinal());

        if (doAnimatePageTransition) {
            animatePageTransition();
        }
    }

    private void showExpandPage(boolean doAnimatePageTransition) {
        MLog.i(TAG, "Into expandDatabaseAsync");
        Intent expandIntent = new Intent(SetupWizardDirectorActivity.this, SetupWizardExpandPageActivity.class);
        // The size goes in as a long extra.
        expandIntent.putExtra(SetupWizardExpandPageActivity.EXTRA_DATABASE_EXPANDED_SIZE_IN_BYTES, obbProperties.obbSizeExpandedInBytes());
        expandIntent.putExtra(SetupWizardExpandPageActivity.EXTRA_DATABASE_EXPANDED_SIZE_AS_DISPLAYED, obbProperties.obbSizeExpandedAsDisplayed());
        // Receiving intent class determines behaviour
        startActivityForResult(expandIntent, SetupWizardPage.EXPAND_PAGE.ordinal());

        if (doAnimatePageTransition) {
            animatePageTransition();
        }
    }

    /**
     * Invoked at the onCreate state of director, to drop into a state-appropriate page of the wizard
     */
    private void showStateAppropriatePage() {
        MLog.i(TAG, "Director is working out what state-appropriate page of the wizard to jump to");
        // The order matters. With the main obb present, the sqlite file is validated or expanded.
        // Only without it does a temp obb file lead back to the download page. With neither, the
        // wizard starts at welcome.
        if (DatabaseHelper.mainObbFileExists(this)) {  // always check the main obb file first
            // Find storage path (or INTERNAL) where copy of sqlite file exists
            ExpandedDatabaseLocation sqliteLocation = DatabaseHelper.findAndValidateSqliteFileLocation(this,
                    obbProperties.obbSizeExpandedInBytes(),
                    obbProperties.obbSizeExpandedDeltaInBytes());
            MLog.i(TAG, "In looking for the .sqlite file that results from unzipping the .obb file, found .sqlite file locations is " + sqliteLocation);
            if (sqliteLocation == null) {
                // Obb file exists, but SQLITE file hasn't been found. Need to unpack,
                // but don't download again, since the OBB file is already there
                MLog.i(TAG, "SQLITE file does not exist. Needs to be unpacked");
                showExpandPage(false);
            } else {
                MLog.i(TAG, "SQLITE file exists at storage location " + sqliteLocation);
                startMainActivity(false);
            }
        } else {
            if (DatabaseHelper.mainObbTempFileExists(this)) {
                showDownloadPage(false);
            } else {
                showWelcomePage();
            }
        }
    }

    private void showWelcomePage() {  // First page revealed (doesn't have its own animation)
        MLog.i(TAG, "Director is going to show welcome page");
        Intent welcomeIntent = new Intent(SetupWizardDirectorActivity.this, SetupWizardWelcomePageActivity.class);
        welcomeIntent.putExtra(SetupWizardWelcomePageActivity.EXTRA_DOWNLOAD_SIZE_TEXT, obbProperties.obbSizeAsDisplayed());
        welcomeIntent.putExtra(SetupWizardWelcomePageActivity.EXTRA_FULL_INSTALL_SIZE_TEXT, obbProperties.installedAppSizeAsDisplayed());
        startActivityForResult(welcomeIntent, SetupWizardPage.WELCOME_PAGE.ordinal());
    }

    /**
     * Launch Main Activity
     */
    private void startMainActivity(boolean doAnimatePageTransition) {
        // Main is also started for a result, so its RESULT_QUIT ends the director and its
        // RESULT_CANCELED re-runs the state check.
        startActivityForResult(new Intent(SetupWizardDirectorActivity.this, MainActivity.class),
                SetupWizardPage.MAIN_ACTIVITY.ordinal());
        if (doAnimatePageTransition) {
            animatePageTransition();
        }
    }


    /**
     * Launch Tour Activity
     */
    private void startTourActivity(boolean doAnimatePageTransition) {
        startActivityForResult(new Intent(SetupWizardDirectorActivity.this, TourActivity.class),
                SetupWizardPage.TOUR_ACTIVITY.ordinal());
        if (doAnimatePageTransition) {
            animatePageTransition();
        }
    }

}
