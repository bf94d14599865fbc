package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;
import au.gov.pelvedex.transport.speedadviser.ui.IQuitApplicationDialogListener;
import au.gov.pelvedex.transport.speedadviser.ui.QuitApplicationDialogPresenter;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * The Welcome page of the Setup Wizard. The page tells the user how much speed
 * zone data needs to be downloaded and what they need before accepting the
 * download ie an active connection to the internet, a Google account and
 * enough free space. Finally it provides two buttons: Quit & Start.
 * <ul>
 * <li>The Start button sets the current (welcome) Activity's result-code to RESULT_NEXT
 * and then finishes the current Activity. Below Android 10 it first asks the
 * user for file access if that has not yet been granted.</li>
 * <li>The Quit button presents the user with a dialog asking them if they
 * really want to quit Speed Adviser. If the user confirms, the Activity
 * finishes with its result-code set to RESULT_QUIT. Otherwise the Welcome page remains
 * on the screen.</li>
 * </ul>
 *
 */
public class SetupWizardWelcomePageActivity extends AbstractSetupWizardPageActivity {

	/**
	 * Callers pass ready-made, human-readable size strings under these keys. They go into the
	 * header unchanged, so they should already include their units.
	 */
	public static final String EXTRA_DOWNLOAD_SIZE_TEXT = "DownloadSizeText";
	public static final String EXTRA_FULL_INSTALL_SIZE_TEXT = "FullInstallSizeText";

	private static final String TAG = SetupWizardWelcomePageActivity.class
			.getSimpleName();

	/**
	 * The text which appears in the header. It is rendered using html, so
	 * you'll see a lot of use of &nbsp;, &#183;, <br/><br/> etc.
	 */
	private static final String HEADER_HTML_FORMAT = "<b>Speed Adviser</b> needs to download %s of speed zone " +
			"data from Google Play.<br/><br/>This device will need:<br/>&nbsp;&nbsp;&#183; An active internet connection<br/>&nbsp;&nbsp;&#183; A Google account<br/>&nbsp;&nbsp;&#183; %s of free space<br/><br/>You can configure these in <b>Settings</b>.";

	private static final String FOOTER_TEXT = "Tap the <b>Start</b> button to begin downloading.";
	protected static final int HEADER_FOOTER_TEXT_SIZE_SP = 13;

	/**
	 * These differ from ROUNDED_RECT_ID and LOGO_IMAGE_VIEW_ID, the anchor ids used by the layout
	 * rules below.
	 */
	protected static final int HEADER_VIEW_ID = 2010;
	protected static final int FOOTER_VIEW_ID = 2020;

	/**
	 * @return ButtonSpec spec for the Quit button which will terminate the
	 *         installation process if pressed.
	 */
	@Override
	protected ButtonSpec getLeftButtonSpec() {
		return new ButtonSpec("Quit", new QuitButtonClickListener());
	}

	/**
	 * @return ButtonSpec for the Start button which begins the download.
	 */
	@Override
	protected ButtonSpec getRightButtonSpec() {
		return new ButtonSpec("Start", new StartButtonClickListener());
	}

	/**
	 * @return null, because there is no middle button to display.
	 */
	@Override
	protected ButtonSpec getMiddleButtonSpec() {
		return null;
	}

	/**
	 * On destroy of the Setup Wizard, all this method does is log an INFO
	 * message and call the superclass's method.
	 *
	 */
	@Override
	protected void onDestroy() {
		MLog.i(TAG, "SetupWizardWelcomePageActivity is being destroyed");
		super.onDestroy();
	}

	/**
	 * Creates the header and footer, both of which are TextViews.
	 */
	@Override
	protected void createCustomContent() {
		int outerMargin = DisplayUtils.dp2Px(this, ROUNDED_RECT_INNER_MARGIN_DP);

		String fullInstallSizeText;
		String downloadSizeText;
		// The fallback text is used only when the Intent has no extras at all. If extras exist but
		// lack a key, getString returns null and String.format writes the word "null" into the
		// header.
		if (getIntent() != null && getIntent().getExtras() != null) {
			downloadSizeText = getIntent().getExtras().getString(EXTRA_DOWNLOAD_SIZE_TEXT);
			fullInstallSizeText = getIntent().getExtras().getString(EXTRA_FULL_INSTALL_SIZE_TEXT);
		} else {
			// The second size starts a bullet line, so it is capitalised. With these defaults the
			// header reads "download about 150 MB of speed zone data" and "· About 400 MB of free
			// space".
			downloadSizeText = "about 150 MB";
			fullInstallSizeText = "About 400 MB";
		}

		TextView tv = new TextView(this);


		tv.setId(HEADER_VIEW_ID);
		// The first %s takes the download size and the second the free-space size. Swapping the
		// arguments swaps the two figures on screen.
		String html = String.format(HEADER_HTML_FORMAT, downloadSizeText, fullInstallSizeText);
		tv.setText(Html.fromHtml(html));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_FOOTER_TEXT_SIZE_SP);
		tv.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		headerParams.setMargins(outerMargin, 0, outerMargin, 0);
		// The anchor ids must name views in mainLayout. RelativeLayout ignores a rule whose anchor
		// it cannot find.
		headerParams.addRule(RelativeLayout.BELOW, LOGO_IMAGE_VIEW_ID);
		headerParams.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
		headerParams.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
		mainLayout.addView(tv, headerParams);

		tv = new TextView(this);
		tv.setId(FOOTER_VIEW_ID);
		tv.setText(Html.fromHtml(FOOTER_TEXT));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_FOOTER_TEXT_SIZE_SP);
		tv.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerParams.setMargins(outerMargin, 0, outerMargin, outerMargin);
		// The footer's bottom edge follows the bottom of the rounded rectangle, and its bottom
		// margin lifts it outerMargin above that edge.
		footerParams.addRule(RelativeLayout.ALIGN_BOTTOM, ROUNDED_RECT_ID);
		footerParams.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
		footerParams.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
		mainLayout.addView(tv, footerParams);
	}

	/**
	 * The listener which gets fired when the user presses the Quit button on
	 * the Welcome page.
	 *
	 */
	protected final class QuitButtonClickListener implements View.OnClickListener {

		/**
		 * Presents a dialog asking the user to confirm that they really want to
		 * quit Speed Adviser now. If they do not confirm the quit, the Welcome
		 * page stays as it was. If the user does confirm the quit, the result
		 * is set to RESULT_QUIT and the Welcome page finishes.
		 *
		 */
		@Override
		public void onClick(View arg0) {
			Log.i(TAG, "QuitButtonClickListener.onClick has been fired");
			// A new presenter is built on each tap. Nothing here finishes the page unless
			// quitApplicationConfirmed is called, so declining leaves the Welcome page as it was.
			QuitApplicationDialogPresenter quitApplicationDialogPresenter = new QuitApplicationDialogPresenter();
			quitApplicationDialogPresenter.build(SetupWizardWelcomePageActivity.this,
					new IQuitApplicationDialogListener() {

						@Override
						public void quitApplicationConfirmed() {
							// setResult must come before finish() for the caller to receive
							// RESULT_QUIT. Start reports RESULT_NEXT, and leaving by Back gives
							// the caller RESULT_CANCELED.
							Log.i(TAG, "Setting result to QUIT and finishing");
							// report the quit to the calling activity
							setResult(RESULT_QUIT);

							// now you can quit
							finish();
						}
					}).show();
		}
	}

	/**
	 * The listener which tells the Setup Wizard activity that the user has
	 * said OK, they want to download the data now.
	 *
	 */
	protected final class StartButtonClickListener implements View.OnClickListener {

		/**
		 * The onClick() event for the Start button (on the Welcome page). This
		 * method tells the Setup Wizard activity that the user is happy to
		 * download the data and is now ready to start.
		 */
		@Override
		public void onClick(final View v) {

			// below Android 10, if the Read/Write permission has not yet been granted,
			// request it from the user and re-run this method once it has been granted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				// Storage permission is requested only below Android 10 (API 29). From Q onwards
				// the page finishes at once.
				int res = ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission
						.READ_EXTERNAL_STORAGE);
				// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR of the two checks
				// stays 0 only when both are granted.
				res |= ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (res != PackageManager.PERMISSION_GRANTED) {
					// When both permissions are granted, onClick runs again. The re-check then
					// passes and the page finishes with RESULT_NEXT. Any denial leaves the page
					// showing.
					MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
						@Override
						public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
							if (multiplePermissionsReport.areAllPermissionsGranted()) {
								// all OK so re-call onClick() now
								onClick(v);
								return;
							}
						}

						// Continuing lets the system prompt appear even when a rationale would be
						// due. The explanation comes from the denial dialog instead.
						@Override
						public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
							// proceed - don't cancel request
							permissionToken.continuePermissionRequest();
						}
					};

					// Shows an explanatory dialog when either permission is denied. Tapping Start
					// again repeats the check.
					DialogOnAnyDeniedMultiplePermissionsListener dialogMultiplePermissionsListener =
							DialogOnAnyDeniedMultiplePermissionsListener.Builder
									.withContext(v.getContext())
									.withTitle("File Access Required")
									.withMessage("File access is required for accessing the downloaded speed zone data in order to show the speed limit.")
									.withButtonText(android.R.string.ok)
									.withIcon(R.drawable.icon)
									.build();

					// Both listeners receive each report: one handles the full grant, the other
					// the denial.
					CompositeMultiplePermissionsListener compositeMultiplePermissionsListener =
							new CompositeMultiplePermissionsListener(multiplePermissionsListener, dialogMultiplePermissionsListener);
					// The button's context must be the Activity itself. Dexter needs an Activity
					// here, and the cast throws ClassCastException otherwise.
					Dexter.withActivity((Activity) v.getContext())
							.withPermissions(
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							)
							.withListener(compositeMultiplePermissionsListener)
							.check();
					// Returns without setting a result. The page finishes only from the re-run
					// onClick, once both permissions are granted.
					return;
				}
			}


			// report the start to the calling activity
			setResult(RESULT_NEXT);

			// now you can quit
			finish();

		}
	}
}
