/*
 * Runs the speed adviser's main screen. It builds the view tree in code, loads config and saved
 * preferences, opens the spatial database, and creates the map-matching algorithm and the
 * speed-limit state machine. Each location fix passes through handleNewLocation, which records it,
 * feeds the signal-loss monitor, map-matches it and hands the result to a mode handler that
 * updates the signs and audio. Fixes come from LocationService broadcasts, LocationListener
 * callbacks or the track-file ping buttons. Between fixes, oldState carries the prevailing limit,
 * currentlyInForceLookAhead the school-zone look-ahead and currentTooFastWarning the overspeed
 * episode. onCreate must run createUI before doDatabaseDependentSetup, and orientation changes
 * rebuild the views and restore their visible state.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitState;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitStateMachine;
import au.gov.pelvedex.transport.speedadviser.app.user.AudioStreamType;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;
import au.gov.pelvedex.transport.speedadviser.audio.TooFastWarning;
import au.gov.pelvedex.transport.speedadviser.db.DataExpiryReminder;
import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;
import au.gov.pelvedex.transport.speedadviser.db.LookAheadResult;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.file.OutputTrackCsvFile;
import au.gov.pelvedex.transport.speedadviser.file.TrackCsvFile;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.FartenMapMatchingAlgorithm;
import au.gov.pelvedex.transport.speedadviser.match.MapMatch;
import au.gov.pelvedex.transport.speedadviser.match.MapMatchResult;
import au.gov.pelvedex.transport.speedadviser.test.ISATestSuite;
import au.gov.pelvedex.transport.speedadviser.test.TestResult;
import au.gov.pelvedex.transport.speedadviser.ui.ButtonBar;
import au.gov.pelvedex.transport.speedadviser.ui.DimmableView;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;
import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;
import au.gov.pelvedex.transport.speedadviser.ui.StreetSign;
import au.gov.pelvedex.transport.speedadviser.ui.VolumeView;
import au.gov.pelvedex.transport.speedadviser.ui.VolumeViewAutohideListener;

import java.io.IOException;

public class MainActivity extends Activity implements LocationListener, SignalLossListener
{
	private static final String TAG = "MainActivity";
	/**
	 * View ids used only as anchors for RelativeLayout rules such as ABOVE. A rule that names an
	 * id finds its target only if a child of mainLayout carries that id.
	 */
	private static final int BUTTON_BAR_ID = 1000;
	private static final int WALLPAPER_ID = 1010;
	private static final int SPEED_LIMIT_SIGN_ID = 1030;
	private static final int MOBILE_SPEED_CAMERA_ZONE_SIGN_ID = 1040;
	private static final int LEVEL_CROSSING_SIGN_ID = 1041;
	private static final int STREET_SIGN_ID = 1050;
	private static final int WATERMARK_ID = 1100;
	/**
	 * Request codes that tell permission and activity results apart when they come back through
	 * onRequestPermissionsResult and onActivityResult.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 42;
	private static final int APP_SETTINGS_INTENT_REQUEST_CODE = 43;
	/**
	 * Held false, so onDestroy always closes the database, stops the location service and kills
	 * the process.
	 */
	private static final boolean backgroundAudioTestMode = false;
	private static final int RELATIVE_LAYOUT_ID = 1050;


	// Track Input
	private TrackCsvFile inputTrackCsvFile;
	// User preferences. These are persisted.
	private AppPersistentState appPersistentState;
	// User interface
	private RelativeLayout mainLayout;
	private ImageView wallpaper;
	private StreetSign streetSign;
	private VolumeView volumeView;
	private boolean dayMode;
	private DimmableView dimmableView;
	private ButtonBar buttonBar;
	private SpeedLimitSign speedLimitSign;
	private SpatialDatabase database;
	private FartenMapMatchingAlgorithm algorithm;
	private DayNightMonitor dayNightMonitor;
	private boolean isLocationServicesUnavailableAlertShowing;
	private AlertDialog locationServicesUnavailableAlert;
	private SpeedLimitStateMachine decisionEngine;
	private ImageView mobileSpeedCameraZoneSign;
	private ImageView levelCrossingSign;
	private boolean readyForMapMatching;
	private Handler handler = new Handler();
	/**
	 * Prevailing speed-limit state from the last epoch that had a preferred candidate. It is
	 * passed to the decision engine as the previous state, overwritten in place with copy and
	 * emptied with clear when matching is lost, so the same object lives for the whole activity.
	 */
	private final SpeedLimitState oldState = new SpeedLimitState();
	/**
	 * Non-null only during an overspeed episode: it is created when speed first exceeds the
	 * threshold and dropped once speed is back under it.
	 */
	private TooFastWarning currentTooFastWarning;
	private Announcer announcer;
	private Config config;
	private AudioManager audioManager;
	/**
	 * The school-zone look-ahead already dealt with. It suppresses repeat announcements until the
	 * vehicle reaches the zone it pointed at.
	 */
	private LookAheadResult currentlyInForceLookAhead;
	private User user;
	private OutputTrackCsvFile outputTrackCsvFile;
	private Intent locationServiceIntent;
	private LocationService locationService;
	private SignalLossMonitor monitor;

	private Button testButtonLeft;
	private Button testButtonRight;


	/**
	 * Returns false only when fine location is not yet granted; it then starts an asynchronous
	 * request, and the answer arrives in onRequestPermissionsResult. With fine location granted it
	 * returns true, even while the background-location dialogs are still open, so location updates
	 * can start without "All The Time" access.
	 */
	public boolean checkLocationPermission()
	{
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
			!= PackageManager.PERMISSION_GRANTED)
		{

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION))
			{

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("Speed Adviser Needs Location Access")
					.setMessage("Speed Adviser uses your device location to find out what street you are on and provide speed limit alerts.")
					.setPositiveButton("Okay",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
								int which)
							{
								//Prompt the user once explanation has been shown
								ActivityCompat.requestPermissions
								(
									MainActivity.this,
									new String[]
									{
										Manifest.permission.ACCESS_FINE_LOCATION
									},
									LOCATION_PERMISSION_REQUEST_CODE
								);
							}
						})
					.create()
					.show();


			} else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions
				(
					this,
					new String[]
					{
						Manifest.permission.ACCESS_FINE_LOCATION
					}, LOCATION_PERMISSION_REQUEST_CODE
				);
			}
			// False tells registerForGPSUpdates not to start the service yet; a grant later
			// restarts it from onRequestPermissionsResult.
			return false;
		}

		// Background location is a separate permission from Android Q onward, so it is checked
		// only after fine location is held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION))
				{
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Background Location Access Required")
						.setMessage("Speed Adviser needs background or \"All The Time\" location access to provide speed limit alerts properly in the background.\n\nIf you enable \"All The Time\" location access, Speed Adviser uses location data to provide speed limit alerts even when the app is closed or not in use.")
						.setPositiveButton("Okay",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
									int which)
								{
									// This request uses APP_SETTINGS_INTENT_REQUEST_CODE, which
									// onRequestPermissionsResult has no case for, so its answer
									// produces no further action here.
									ActivityCompat.requestPermissions
									(
										MainActivity.this,
										new String[]
										{
											Manifest.permission.ACCESS_BACKGROUND_LOCATION
										},
										APP_SETTINGS_INTENT_REQUEST_CODE
									);
								}
							})
						.create()
						.show();
				} else
				{
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Background Location Access Required")
						.setMessage("Speed Adviser needs background or \"All The Time\" location access to provide speed limit alerts properly in the background.\n\nPlease open Settings, select Permissions and allow \"All The Time\" location access.")
						.setPositiveButton("Open Settings",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
									int which)
								{
									// When no rationale can be shown, the user is sent to this
									// app's system details page to change the permission there.
									Intent intent =
										new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package",
										getPackageName(),
										null);
									intent.setData(uri);
									startActivityForResult(intent,
										APP_SETTINGS_INTENT_REQUEST_CODE);
								}
							})
						.create()
						.show();
				}
			}
			// Fine location is held at this point, so the result is true whether or not background
			// access was granted.
			return true;
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
		String permissions[],
		int[] grantResults)
	{

		// The permission is re-checked directly instead of reading grantResults. A refusal goes
		// back through checkLocationPermission only while there is an explanation to show; a
		// permanent refusal is not asked again.
		switch (requestCode)
		{
		// Only the fine-location request is handled; results with any other request code fall
		// through the switch.
		case LOCATION_PERMISSION_REQUEST_CODE:
			{
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED)
				{
					registerForGPSUpdates();
				}
				else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION))
				{
					checkLocationPermission();
				}
				return;
			}
		}
	}


	/**
	 * Track-file mode only. This bar sits across the top, and each button replays that many track
	 * epochs through PingButtonListener.
	 */
	private void addPingButtons()
	{

		LinearLayout buttonLayout = new LinearLayout(MainActivity.this);
		int minimumHeightPx = DisplayUtils.dp2Px(this, 40);
		buttonLayout.setMinimumHeight(minimumHeightPx);

		RelativeLayout.LayoutParams buttonBarLayoutParams = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		buttonLayout.setLayoutParams(buttonBarLayoutParams);

		PingButtonListener pingButtonListener = new PingButtonListener();

		// The button label is the ping count itself: PingButtonListener parses it back from the
		// text, so labels must stay plain integers.
		buttonLayout.addView(createPingButton(1, pingButtonListener));
		buttonLayout.addView(createPingButton(5, pingButtonListener));
		buttonLayout.addView(createPingButton(10, pingButtonListener));
		buttonLayout.addView(createPingButton(50, pingButtonListener));
		buttonLayout.addView(createPingButton(100, pingButtonListener));
		buttonLayout.addView(createPingButton(500, pingButtonListener));
		buttonLayout.addView(createPingButton(1000, pingButtonListener));

		mainLayout.addView(buttonLayout);
	}

	/**
	 * All buttons share one listener, which tells them apart by their text alone.
	 */
	private Button createPingButton(int numPings, PingButtonListener pingButtonListener)
	{
		Button pingButton = new Button(MainActivity.this);

		pingButton.setText(Integer.toString(numPings));
		pingButton.setOnClickListener(pingButtonListener);

		return pingButton;
	}


	/**
	 * Builds the two test buttons but does not attach them; createUI adds them to mainLayout after
	 * the other views.
	 */
	private void createTestButtons()
	{
		MLog.i(TAG, "XXX Adding in Test buttons ***");


		testButtonLeft = new Button(this);
		testButtonLeft.setText("Test 1");
		testButtonLeft.setOnClickListener(new LeftTestButtonClickListener());
		RelativeLayout.LayoutParams testButtonLeftLayoutParams = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		testButtonLeftLayoutParams.addRule
		(
			RelativeLayout.ALIGN_PARENT_LEFT
		);

		testButtonLeftLayoutParams.addRule
		(
			RelativeLayout.ALIGN_PARENT_TOP
		);

		// The 100 px top margin is in raw pixels, not dp, so the gap's physical size changes with
		// screen density.
		testButtonLeftLayoutParams.setMargins(5, 100, 5, 0);

		testButtonLeft.setLayoutParams
		(
			testButtonLeftLayoutParams
		);

		testButtonRight = new Button(this);
		testButtonRight.setText("Test 2");
		testButtonRight.setOnClickListener(new RightTestButtonClickListener());
		RelativeLayout.LayoutParams testButtonRightLayoutParams = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		testButtonRightLayoutParams.addRule
		(
			RelativeLayout.ALIGN_PARENT_RIGHT
		);

		testButtonRightLayoutParams.addRule
		(
			RelativeLayout.ALIGN_PARENT_TOP
		);

		testButtonRightLayoutParams.setMargins(0, 100, 5, 0);

		testButtonRight.setLayoutParams
		(
			testButtonRightLayoutParams
		);
	}

	/**
	 * Rebuilds the whole screen from scratch and replaces every view field, so any state held in
	 * the old views is lost unless the caller saves and restores it, as onConfigurationChanged
	 * does.
	 */
	private void createUI()
	{
		MLog.i(TAG, "*** Into createUI with mainLayout=" + ((mainLayout == null) ? "null" : "non-null"));

		// The old layout's parent is the window's content frame; clearing it detaches the previous
		// tree before setContentView installs the new one.
		if (mainLayout != null)
		{
			// Remove all views from existing UI
			((ViewGroup)(mainLayout.getParent())).removeAllViews();
		}

		mainLayout = new RelativeLayout(this);
		mainLayout.setId(RELATIVE_LAYOUT_ID);

		wallpaper = new ImageView(this);
		wallpaper.setId(WALLPAPER_ID);
		wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
		wallpaper.setLayoutParams
		(
			new RelativeLayout.LayoutParams
			(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
			)
		);
		wallpaper.setOnClickListener
		(
			new WallpaperClickListener()
		);


		int generalMarginDp = 10;
		int generalMarginPx = DisplayUtils.dp2Px(this, generalMarginDp);

		DisplayMetrics dims = getResources().getDisplayMetrics();

		int textUnitSp = 22;

		Paint textPaint = DisplayUtils.createTextPaintWithTextSize
		(
			DisplayUtils.sp2Px(this, textUnitSp)
		);

		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// The street sign's height is the full font extent (bottom minus top) of 22 sp text, so
		// one line fits without clipping.
		int streetSignHeightPx = fontMetrics.bottom - fontMetrics.top;

		int buttonBarHeightDp = 70;
		int buttonBarHeightPx = DisplayUtils.dp2Px(this,
		    buttonBarHeightDp);

		// Speed Limit Sign
		{
			ViewGroup.MarginLayoutParams speedLimitMarginLayoutParams
				= new ViewGroup.MarginLayoutParams
					(
						new ViewGroup.LayoutParams
						(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
						)
					);

			speedLimitMarginLayoutParams.setMargins(generalMarginPx,
				generalMarginPx, generalMarginPx, generalMarginPx);


			final RelativeLayout.LayoutParams speedLimitLayoutParams = new RelativeLayout.LayoutParams(speedLimitMarginLayoutParams);
			speedLimitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			speedLimitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			speedLimitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Both lines set the same ABOVE rule, and a RelativeLayout rule keeps only its last
			// value, so the sign is laid out above the level-crossing sign.
			speedLimitLayoutParams.addRule(RelativeLayout.ABOVE, MOBILE_SPEED_CAMERA_ZONE_SIGN_ID);
			speedLimitLayoutParams.addRule(RelativeLayout.ABOVE, LEVEL_CROSSING_SIGN_ID);

			speedLimitSign = new SpeedLimitSign
			(
				this,
				config.showCurrentSpeed(),
				config.overspeedFlashColor(),
				config.overspeedFlashMillis()
			);

			speedLimitSign.setId(SPEED_LIMIT_SIGN_ID);

			speedLimitSign.setPadding(0,0,0,0);

			speedLimitSign.setLayoutParams(speedLimitLayoutParams);


			// With edge-to-edge drawing, the window draws under the system bars, so the top margin
			// grows by the top inset.
			if (DisplayUtils.enableEdgeToEdgeUISupport())
			{
				speedLimitSign.setOnApplyWindowInsetsListener
				(
					(view, windowInsets) ->
					{
						// Keep the sign clear of the system bars and display cutout
						Insets bars = windowInsets.getInsets
						(
							WindowInsets.Type.statusBars() |
								WindowInsets.Type.navigationBars() |
								WindowInsets.Type.displayCutout()
						);

						// The larger side inset goes on both sides so the sign stays centred. For
						// example, a 90 px left cutout and a 10 dp margin of 30 px give 120 px on
						// each side.
						int leftAndRightMarginPx = generalMarginPx + Math.max(bars.left, bars.right);

						speedLimitLayoutParams.setMargins(leftAndRightMarginPx,
							generalMarginPx + bars.top, leftAndRightMarginPx, generalMarginPx);

						return view.onApplyWindowInsets(windowInsets);
					}
				);
			}
		}

		mobileSpeedCameraZoneSign = new ImageView(this);
		mobileSpeedCameraZoneSign.setImageResource(R.drawable.icon_speed_camera);
		mobileSpeedCameraZoneSign.setId(MOBILE_SPEED_CAMERA_ZONE_SIGN_ID);
		mobileSpeedCameraZoneSign.setVisibility(View.INVISIBLE);

		int orientation = getResources().getConfiguration().orientation;

		int cameraIconHeightDp = 60;

		int cameraIconHeightDpLandscape = 40;
		int cameraIconHeightPxLandscape = DisplayUtils.dp2Px(this, cameraIconHeightDpLandscape);
		// Landscape has less height, so the icon shrinks from 60 dp to 40 dp.
		int iconHeightPx =
			(orientation == Configuration.ORIENTATION_LANDSCAPE) ?
				cameraIconHeightPxLandscape :
				DisplayUtils.dp2Px(this, cameraIconHeightDp);

		ViewGroup.MarginLayoutParams defaultMobileSpeedCameraZoneSignLayoutParams = new ViewGroup.MarginLayoutParams
		(
			new ViewGroup.LayoutParams
			(
				ViewGroup.LayoutParams.MATCH_PARENT,
				iconHeightPx
			)
		);

		// The camera and level-crossing signs share the same slot above the street sign, full
		// width. Only one of them should be visible at a time; handleMatchingMode ensures that.
		defaultMobileSpeedCameraZoneSignLayoutParams.setMargins(generalMarginPx, 0, generalMarginPx, generalMarginPx);

		RelativeLayout.LayoutParams mobileSpeedCameraZoneSignLayoutParams
			= new RelativeLayout.LayoutParams(defaultMobileSpeedCameraZoneSignLayoutParams);

		mobileSpeedCameraZoneSignLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mobileSpeedCameraZoneSignLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mobileSpeedCameraZoneSignLayoutParams.addRule(RelativeLayout.ABOVE, STREET_SIGN_ID);
		mobileSpeedCameraZoneSign.setLayoutParams
		(
			mobileSpeedCameraZoneSignLayoutParams
		);


		levelCrossingSign = new ImageView(this);
		levelCrossingSign.setImageResource(R.drawable.icon_level_crossing);
		levelCrossingSign.setId(LEVEL_CROSSING_SIGN_ID);
		levelCrossingSign.setVisibility(View.INVISIBLE);

		int levelCrossingIconHeightDp = 60;
		int landscapeLevelCrossingIconHeightDp = 40;
		int levelCrossingIconHeightPx = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
			DisplayUtils.dp2Px(this, landscapeLevelCrossingIconHeightDp) :
			DisplayUtils.dp2Px(this, levelCrossingIconHeightDp);

		ViewGroup.MarginLayoutParams defaultlevelCrossingSignLayoutParams = new ViewGroup.MarginLayoutParams
		(
			new ViewGroup.LayoutParams
			(
				ViewGroup.LayoutParams.MATCH_PARENT,
				levelCrossingIconHeightPx
			)
		);

		defaultlevelCrossingSignLayoutParams.setMargins(generalMarginPx, 0, generalMarginPx, generalMarginPx);

		RelativeLayout.LayoutParams levelCrossingSignMarginLayoutParams
			= new RelativeLayout.LayoutParams(defaultlevelCrossingSignLayoutParams);

		levelCrossingSignMarginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		levelCrossingSignMarginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Anchored to the same place as the camera sign, so the two overlap exactly.
		levelCrossingSignMarginLayoutParams.addRule(RelativeLayout.ABOVE, STREET_SIGN_ID);


		levelCrossingSign.setLayoutParams
		(
			levelCrossingSignMarginLayoutParams
		);


		// Street Sign
		streetSign = new StreetSign(this);
		streetSign.setId(STREET_SIGN_ID);
		streetSign.setText("Waiting for GPS signal");
		ViewGroup.MarginLayoutParams
			streetSignMarginLayoutParams = new ViewGroup.MarginLayoutParams
			(
				new ViewGroup.LayoutParams
				(
				    ViewGroup.LayoutParams.MATCH_PARENT,
				    streetSignHeightPx
				)
			);


		// In portrait, the space left beyond a square sign area is split evenly above and below
		// the street sign. Example: 2000 px high, 1000 wide, 150 icon, 60 street sign and 175
		// button bar give (2000-1000-150-60-175)/2 = 307 px on each side.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			int speedCameraSignHeightPx = iconHeightPx;
			int stretchPixelCount = (dims.heightPixels - dims.widthPixels - speedCameraSignHeightPx
				- streetSignHeightPx - buttonBarHeightPx) / 2;

			streetSignMarginLayoutParams.setMargins(generalMarginPx,
					stretchPixelCount, generalMarginPx, stretchPixelCount);
		}
		else
		{
			streetSignMarginLayoutParams.setMargins(generalMarginPx,
					0, generalMarginPx, generalMarginPx);
		}

		RelativeLayout.LayoutParams streetSignLayoutParams = new RelativeLayout.LayoutParams(streetSignMarginLayoutParams);
		streetSignLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		streetSignLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		streetSignLayoutParams.addRule(RelativeLayout.ABOVE, BUTTON_BAR_ID);

		streetSign.setLayoutParams(streetSignLayoutParams);


		// Button bar along the bottom of the screen - buttons for user options
		{

			// The output file exists only when the record button is configured. handleNewLocation
			// checks the same flag before writing, so it never reaches a null file.
			if (config.showRecordButton())
			{
				outputTrackCsvFile = new OutputTrackCsvFile(getExternalFilesDir(null),
					config.outputTrackFileName());
			}

			// The button bar receives the user, the output file, config and announcer to act on
			// directly, so these must already be created before createUI runs.
			buttonBar = new ButtonBar
			(
				this,
				user,
				config.showLicenceButton(),
				config.showVehicleButton(),
				config.showRecordButton(),
				config.showPictureButton(),
				config.showTourButton(),
				config.showTermsButton(),
				config.showPrivacyPolicyButton(),
				config.showQuitButton(),
				outputTrackCsvFile,
				config,
				announcer
			);

			buttonBar.setId(BUTTON_BAR_ID);

			RelativeLayout.LayoutParams buttonBarLayoutParams = new RelativeLayout.LayoutParams
			(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				buttonBarHeightPx
			);

			buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonBar.setLayoutParams(buttonBarLayoutParams);


			// The bar grows by the bottom inset and pads its content by the same amount, so the
			// buttons stay above the navigation bar while its background fills behind it.
			if (DisplayUtils.enableEdgeToEdgeUISupport())
			{
				buttonBar.setOnApplyWindowInsetsListener
				(
					(view, windowInsets) ->
					{

						// Keep the buttons clear of the system bars and display cutout
						Insets bars = windowInsets.getInsets
						(
							WindowInsets.Type.statusBars() |
								WindowInsets.Type.navigationBars() |
								WindowInsets.Type.displayCutout()
						);

						// Horizontal padding uses the larger side inset on both sides, keeping the
						// buttons centred around a one-sided cutout.
						view.setPadding(Math.max(bars.left, bars.right), 0,
							Math.max(bars.left, bars.right), bars.bottom);
						// The layout-params object is the one already attached to the bar, so
						// changing its height takes effect on the next layout pass.
						buttonBarLayoutParams.height = buttonBarHeightPx + bars.bottom;

						return view.onApplyWindowInsets(windowInsets);
					}
				);
			}
		}

		if (config.showTestButtons())
		{
			createTestButtons();
		}

		// Watermark to show reference to terms of use.
		TextView watermarkTextView = new TextView(this);
		{
			watermarkTextView.setId(WATERMARK_ID);

			watermarkTextView.setText("Terms");
			// Alpha 0x4D is 77 of 255, about 30% opaque white, so the link stays faint over the
			// wallpaper.
			int argbColor = Color.argb(0x4D, 0xFF, 0xFF, 0xFF);
			watermarkTextView.setTextColor(argbColor);
			watermarkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
			watermarkTextView.setPadding
			(
				0,
				0,

				DisplayUtils.dp2Px(this, 4),
				DisplayUtils.dp2Px(this, 4)
			);
			watermarkTextView.setOnClickListener(new WatermarkClickListener());

			RelativeLayout.LayoutParams watermarkLayoutParams
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			watermarkLayoutParams.addRule(RelativeLayout.ABOVE, BUTTON_BAR_ID);
			watermarkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			watermarkTextView.setLayoutParams(watermarkLayoutParams);
		}

		// Overlay shown when brightness is adjusted
		dimmableView = new DimmableView(this, 25);
		dimmableView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Views are added in drawing order: wallpaper at the back, the dimming overlay above the
		// signs and bar, and the test and ping buttons on top of the overlay.
		mainLayout.addView(wallpaper);
		mainLayout.addView(speedLimitSign);
		mainLayout.addView(mobileSpeedCameraZoneSign);
		mainLayout.addView(levelCrossingSign);
		mainLayout.addView(streetSign);
		mainLayout.addView(buttonBar);
		mainLayout.addView(watermarkTextView);
		mainLayout.addView(dimmableView);

		if (config.showTestButtons())
		{
			mainLayout.addView(testButtonLeft);
			mainLayout.addView(testButtonRight);
		}

		if (config.useTrackFileInsteadOfGps())
		{
			addPingButtons();
		}


		// The screen stays on while this layout is shown, since the app is meant to be read while
		// driving.
		mainLayout.setKeepScreenOn(true);
		setContentView(mainLayout);
	}

	/**
	 * Stop receiving periodic GPS events.
	 */
	private void deregisterFromGPSUpdates()
	{
		if (locationServiceIntent != null)
		{
			stopService(locationServiceIntent);
		}
	}




	/**
	 * Needs config, user, announcer and the views from createUI already in place. It opens the
	 * database, sets day or night mode, builds the matching pipeline, and finally starts either
	 * track replay or GPS. Location handling relies on algorithm and decisionEngine, which are set
	 * here.
	 */
	private void doDatabaseDependentSetup()
	{
		MLog.i(TAG, "Beginning database-dependent setup");


		ExpandedDatabaseLocation expandedDatabaseLocation
			= DatabaseHelper.findAndValidateSqliteFileLocation(this, -1, 0);


		MLog.i(TAG, "Creating SpatialDatabase");

		String absSqlitePath = DatabaseHelper.getAbsSqlitePath(this, expandedDatabaseLocation);

		// The database is created first because the day/night monitor, algorithm, decision engine,
		// expiry reminder and test suite all take it.
		database = new SpatialDatabase(this, absSqlitePath, config);


			// If the mode matches none of these cases, dayMode keeps its default of false, which
			// means night.
			switch (config.dayNightDetectionMode())
				{
				// Get current day/night mode based on current date/time
				case NOW:
					dayNightMonitor = new DayNightMonitor(new DayNightChanger(), database);
					DaylightEvent dayNightEvent = dayNightMonitor.startMonitoring();
					// A SUNRISE result selects night mode; any other result selects day mode.
					dayMode = (dayNightEvent == DaylightEvent.SUNRISE) ? false : true;
					MLog.d(TAG, "Current dayMode=" + dayMode);
					break;

				// Force day mode
				case FORCE_DAY:
					dayMode = true;
					break;

				case FORCE_NIGHT:
					dayMode = false;
					break;
				}


		// Requires the wallpaper and dimmable overlay from createUI, which onCreate builds before
		// calling this method.
		updateControlsAsPerDayMode();


		MLog.i(TAG, "Creating map matching algorithm");

		algorithm = new FartenMapMatchingAlgorithm
		    (
			    database,
				config
		    );


		MLog.i(TAG, "Creating prevailing speed limit decision engine");

		decisionEngine = new SpeedLimitStateMachine
		    (
		        database,
				user,
		        announcer
		    );



		// Do we need to remind the user that data should be refreshed?
		DataExpiryReminder dataExpiryReminder = new DataExpiryReminder
			(
				this,
				config,
				database,
				appPersistentState
			);

		// Runs against today's date once, at each startup.
		dataExpiryReminder.remind(new DayOfYear(), true);


		// Set only after the algorithm and decision engine exist.
		readyForMapMatching = true;

		if (config.runUnitTestsOnStartup())
			{
			MLog.i(TAG, "===================");
			MLog.i(TAG, "Running unit tests");
			MLog.i(TAG, "===================");

			ISATestSuite testSuite = new ISATestSuite
				(
					database,
					config,
					this,
					appPersistentState,
					announcer,
					speedLimitSign,
					user
				);

			TestResult testResult = testSuite.test();

			MLog.i(TAG, "=====================");
			MLog.i(TAG, "UNIT TEST RESULTS");
			MLog.i(TAG, "Successes: " + testResult.getNumSuccesses());
			MLog.i(TAG, "Failures:  " + testResult.getNumFailures());
			MLog.i(TAG, "=====================");
			}

		// If config properties file mandates, use track file
		if (config.useTrackFileInsteadOfGps())
			{
			// Do the file i/o right now. GPS updates are not registered;
			// the operator feeds epochs in with the ping buttons.

			MLog.i(TAG, "Reading track CSV file into memory");

			readTrackCsvFileIntoMemory();
			}
		else
			{
			// Get the ball rolling by registering for GPS updates
			MLog.i(TAG, "Setting up GPS");

			// Starting GPS comes last, so updates arrive only after everything they pass through
			// has been built.
			registerForGPSUpdates();
			}
	}

	/**
	 * Creates the volume popup lazily on first use and keeps that single instance for the rest of
	 * the activity.
	 */
	private void ensureVolumeViewCreated()
	{
		if (volumeView == null)
			{
			VolumeViewListener volumeViewListener = new VolumeViewListener();

			volumeView = new VolumeView
				(
					this,
					volumeViewListener,
					config.volumeViewAutohideSeconds(),
					announcer
				);
			}
	}

	/**
	 * While the signal is poor, the limit is blanked and dimmed, the place signs are hidden, and
	 * oldState is cleared so the decision engine starts from nothing when matching resumes.
	 */
	private void handleBadSignalMode()
	{
		// Roads
		speedLimitSign.setSpeedLimit(-1);
		speedLimitSign.setDim(true);

		// Place-based items
		mobileSpeedCameraZoneSign.setVisibility(View.INVISIBLE);
		levelCrossingSign.setVisibility(View.INVISIBLE);
		streetSign.setText("Waiting for GPS signal");

		oldState.clear();
	}

	/**
	 * One epoch with map matching. It shows the current speed, lets the state machine pick the
	 * prevailing limit from the winning candidate, updates the street, camera and level-crossing
	 * signs, and looks ahead for school zones. Overspeed is then checked against whatever limit
	 * the sign shows, which may be carried over from an earlier epoch.
	 */
	private void handleMatchingMode(Location location, MapMatchResult mapMatchResult)
	{
		MLog.d(TAG, "Processing map match result in MATCHING mode. Result has preferred candidate = " + mapMatchResult.hasPreferredCandidate());

		double speedMps = location.getSpeed();

		// Metres per second times 3.6 gives km/h, rounded to the nearest integer. For example,
		// 13.9 m/s gives 50.04, which rounds to 50.
		int currentSpeedKph = (int) Math.round(speedMps * 3.6);

		// Negative speeds show as -1.
		if (currentSpeedKph >= 0)
		{
			speedLimitSign.setCurrentSpeed(currentSpeedKph);
		}
		else
		{
			speedLimitSign.setCurrentSpeed(-1);
		}


		SpeedLimitState newState;

		// With no preferred candidate, the signs and oldState keep their previous values and only
		// the speed and overspeed checks run.
		if (mapMatchResult.hasPreferredCandidate())
		{
			MapMatch mapMatchWinner = mapMatchResult.getPreferredCandidate();

			MLog.d(TAG, "Winner (preferred candidate) is " + mapMatchWinner);


			newState = decisionEngine.nextState
			(
				mapMatchWinner,
				config.schoolZoneEnforcementMode(),
				oldState
			);

			// If the street name looks to have a good value in it, change
			// the value we have
			String streetName = mapMatchWinner.getSpeedZone().getZoneName();

			// Empty or null names leave the previous street name on the sign rather than blanking
			// it.
			if (isValidStreetName(streetName))
			{
				streetSign.setText(mapMatchWinner.getSpeedZone().getZoneName());
			}

			if (mapMatchWinner.getSpeedZone().isMobileSpeedCameraZone())
			{
				mobileSpeedCameraZoneSign.setVisibility(View.VISIBLE);
			}
			else
			{
				mobileSpeedCameraZoneSign.setVisibility(View.INVISIBLE);
			}

			// A level crossing takes the shared slot: the camera sign is hidden so the two icons
			// never draw over each other.
			if (mapMatchWinner.getSpeedZone().hasLevelCrossing())
			{
				mobileSpeedCameraZoneSign.setVisibility(View.INVISIBLE);
				levelCrossingSign.setVisibility(View.VISIBLE);
			}
			else
			{
				levelCrossingSign.setVisibility(View.INVISIBLE);
			}


			// When speed limit is variable or otherwise not known, we will dim
			// the speed limit so that the speedometer value stands out
			speedLimitSign.setDim
			(
				(newState.getPrevailingSpeedLimitKph() == -1) ||
					(newState.getSpeedZoneType() == SpeedZoneType.VARIABLE)
			);

			// When the new state has no limit (-1), the previously shown number stays up, dimmed
			// by the call above.
			if (newState.getPrevailingSpeedLimitKph() != -1)
			{
				MLog.d(TAG, "STEP 4: Setting speed limit sign to read " +
					newState.getPrevailingSpeedLimitKph());
				speedLimitSign.setSpeedLimit
				(
					newState.getPrevailingSpeedLimitKph()
				);
			}

			MLog.d(TAG, "STEP 5: Updating advisory signs");

			// Once the vehicle reaches the zone the look-ahead pointed at, in the same direction,
			// that look-ahead is dropped so a later school zone can be announced.
			if (currentlyInForceLookAhead != null)
			{
				// Once we have reached the zone that the in-force 'lookahead'
				// pointed at, in the same direction, it is no longer in force.
				if (mapMatchWinner.getMatchedDirection() == currentlyInForceLookAhead.lookedAtDirection() &&
					mapMatchWinner.getSpeedZone().getZoneId() == currentlyInForceLookAhead.lookedAtZone().getZoneId())
				{
					currentlyInForceLookAhead = null;
				}
			}


			// Look-ahead runs only while the vehicle is not already in a school zone.
			if (mapMatchWinner.getMatchedZoneType() != SpeedZoneType.SCHOOL)
			{
				MLog.i(TAG, "Beginning 'look ahead' procedure for school zones");

				final SpeedZoneType zoneTypeToFind = SpeedZoneType.SCHOOL;

				// Searches from the match point along the matched direction, between the
				// configured minimum and maximum distances, for the next school zone; a null
				// result means none was found.
				LookAheadResult lookAheadResult = database.lookAhead(
					mapMatchWinner.getMatchPoint(),
					mapMatchWinner.getSpeedZone(),
					mapMatchWinner.getMatchedDirection(),
					config.minLookAheadInMetres(),
					config.maxLookAheadInMetres(),
					zoneTypeToFind);

				// A result equal to the in-force one was already handled, so it is skipped to
				// avoid announcing the same zone every epoch.
				if (lookAheadResult != null &&
					!lookAheadResult.equals(currentlyInForceLookAhead))
				{
					// Don't bother speaking if school zone is so close that pretty much the school sign is in the road
					if (lookAheadResult.lookAheadDistanceInMetres() >= config.minLookAheadToAnnounceInMeters())
					{
						MLog.d(TAG, String.format("Lookahead found zone %d in direction %s at distance %.2f meters",
							lookAheadResult.lookedAtZone().getZoneId(),
							lookAheadResult.lookedAtDirection(),
							lookAheadResult.lookAheadDistanceInMetres()));


						// The announcement is made only if the zone is in operation now, for the
						// travel direction, today's date and the current time, under the
						// configured enforcement mode.
						if (database.isSchoolZoneInOperation(
							lookAheadResult.lookedAtZone(),
							lookAheadResult.lookedAtDirection() ==
								TravelDirection.FORWARD,
							new DayOfYear(), new TimeOfDay(),
							config
								.schoolZoneEnforcementMode())
						)
						{
							announcer.saySchoolZoneAhead();
						}


						// Recorded as in force even when the zone was not in operation, so it is
						// not re-checked each epoch. Results closer than the announce minimum are
						// not recorded and are tested again on later epochs.
						currentlyInForceLookAhead = lookAheadResult;
					}
				}
			}


			// Saved only for epochs with a winner, so the next call to nextState sees the last
			// matched state.
			oldState.copy(newState);
		}
		else
		{
			MLog.d(TAG, "Got a match result, but it didn't contain a winner");
		}



		if (speedLimitSign.getSpeedLimit() != -1)
		{
			// The threshold is the limit raised by the configured percentage. For example, a limit
			// of 60 with 10% gives 66, so 67 km/h counts as too fast and 66 does not.
			float placardSpeed = speedLimitSign.getSpeedLimit();

			// Is this a case of speeding?
			if (currentSpeedKph >
				placardSpeed *
					(1 + config.percentageKphOverSpeedConsideredTooFast() / 100.0f))
			{
				// An overspeed warning audio cue will sound
				if (currentTooFastWarning == null)
				{
					// One warning object per overspeed episode, fixed to the limit in force when
					// it began; later epochs only advance it.
					currentTooFastWarning = new TooFastWarning
						(
							announcer,
							speedLimitSign,
							config.tooFastAnnouncementEpochs(),
							(int) placardSpeed
						);
				}
				// Called on each too-fast epoch; TooFastWarning paces its announcements from the
				// configured epoch count.
				currentTooFastWarning.nextEpoch();
			}
			else if (currentTooFastWarning != null)
			{
				// Dropping back under the threshold ends the episode, so the next overspeed starts
				// a new warning.
				currentTooFastWarning.stop();
				currentTooFastWarning = null;
			}
		}

	}


	/**
	 * Single entry point for every fix, whether broadcast by LocationService, delivered to
	 * onLocationChanged or replayed by the ping buttons. The steps run in order: record, feed the
	 * signal-loss monitor, map-match, then dispatch on the matching mode.
	 */
	void handleNewLocation(Location location)
	{
		// A write failure turns recording off before the dialog is shown, so later epochs do not
		// retry the write.
		if
		(
			(config.showRecordButton()) &&
				(user.getRecording() == RecordingType.RECORDING)
		)
		{
			if (!outputTrackCsvFile.appendEpoch(location))
			{
				user.setRecording(RecordingType.NOT_RECORDING);
				showRecordingErrorDialog();
			}
		}


		// Each fix counts as a sign of life for the monitor; when fixes stop or conditions are
		// met, it calls signalLost.
		if (config.detectNoSignal())
		{
			monitor.next(location);
		}

		MapMatchResult mapMatchResult = algorithm.match(location);

		switch (mapMatchResult.getMatchingMode())
		{
		// Most common case - normal map matching
		case MATCHING:
			handleMatchingMode(location, mapMatchResult);
			break;

		// Off map - e.g. in car park, dirt track
		case OFF_MAP:
			handleOffMapMode();
			break;

		// Bad signal - update UI to say "searching for signal"
		case BAD_SIGNAL:
			handleBadSignalMode();
			break;

		// Any other matching mode changes nothing on screen.
		default:
			break;
		}


		MLog.i(TAG, "Working: " + mapMatchResult.getWorking());
	}

	/**
	 * Leaves the map: blanks and dims the limit, hides the place signs and clears oldState, like
	 * bad-signal mode but with a different street text.
	 */
	private void handleOffMapMode()
	{
		speedLimitSign.setSpeedLimit(-1);
		speedLimitSign.setDim(true);
		mobileSpeedCameraZoneSign.setVisibility(View.INVISIBLE);
		levelCrossingSign.setVisibility(View.INVISIBLE);
		streetSign.setText("Unknown Road");

		oldState.clear();
	}

	/**
	 * Differs from the other reset handlers by speaking a no-signal announcement as well.
	 */
	private void handleSignalLostMode()
	{
		speedLimitSign.setSpeedLimit(-1);
		speedLimitSign.setDim(true);
		mobileSpeedCameraZoneSign.setVisibility(View.INVISIBLE);
		levelCrossingSign.setVisibility(View.INVISIBLE);
		streetSign.setText("No GPS Signal");

		announcer.sayNoSignal();

		oldState.clear();
	}

	/**
	 * The autohide timer is stopped first so it cannot fire after a manual dismiss.
	 */
	private void hideVolumeView()
	{
		MLog.d(TAG, "Hiding volume view");

		// Dismiss can throw if the popup's window is already gone, for example after the layout
		// has been replaced.
		volumeView.stopAutohideTimer();

		try
			{
			volumeView.dismiss();
			}
		catch (Throwable throwable)
			{
			// Failures dismissing the popup are ignored
			}
	}


	/**
	 * Rejects null and empty names only; a name of spaces passes.
	 */
	private boolean isValidStreetName(String streetName)
	{

		boolean result = true;

		// A null streetname is definitely not valid
		result = (streetName != null);

		if (result)
		{
			// If the name string is empty it is not valid, so
			// we retain the old street name rather than
			// overwrite it
			if (streetName.length() <= 0)
			{
				result = false;
			}
		}

		return result;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The picture request carries the picture the user chose; -1 means none was returned.
		if (requestCode == PictureActivity.REQUEST_CODE && resultCode == RESULT_OK)
			{
			// The extra defaults to -1 when absent, and -1 is treated as no selection, leaving the
			// wallpaper unchanged.
			int selectedPictureResourceId = data.getIntExtra(PictureActivity.SELECTED_PICTURE_RESOURCE_ID_EXTRA_KEY, -1);

			if (selectedPictureResourceId != -1)
				{
				updateWallpaper(selectedPictureResourceId);
				}
			}
	}

	// Device turned sideways, device turned upright, etc
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		MLog.i(TAG, "Configuration changed. New orientation: " + DisplayUtils.orientationAsStr(newConfig.orientation));

		super.onConfigurationChanged(newConfig);

		// The popup is anchored to the old mainLayout, which createUI is about to discard, so it
		// is closed first.
		if ((volumeView != null) && (volumeView.isShowing()))
			{
			MLog.d(TAG, "Hiding volume view");

			hideVolumeView();
			}

		MLog.d(TAG, "Capturing tokens");

		// Sign state is read before createUI, because createUI replaces the speed-limit, street,
		// camera and level-crossing views with fresh defaults.
		final SpeedLimitSign.SpeedLimitSignStateToken speedLimitStateToken = speedLimitSign.getStateAsToken();
		String streetSignText = streetSign.getText().toString();
		int levelCrossingVisibility = levelCrossingSign.getVisibility();
		int mobileSpeedCameraZoneSignVisibility = mobileSpeedCameraZoneSign.getVisibility();


		MLog.d(TAG, "Creating UI again");


		createUI();

		MLog.d(TAG, "Recreating UI state");


		// The new wallpaper and overlay start unstyled, so day or night mode is applied again
		// before the saved state is restored.
		updateControlsAsPerDayMode();

		speedLimitSign.setStateFromToken(speedLimitStateToken);

		streetSign.setText(streetSignText);
		mobileSpeedCameraZoneSign.setVisibility(mobileSpeedCameraZoneSignVisibility);
		levelCrossingSign.setVisibility(levelCrossingVisibility);
	}

	/**
	 * Order matters here. Config comes first because everything reads it; the announcer is created
	 * before createUI because the button bar takes it; the receiver is registered before
	 * doDatabaseDependentSetup starts the location service, so its first broadcasts are caught.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Lets the window draw under the status and navigation bars; the inset listeners in
		// createUI then pad the views back into view.
		if (DisplayUtils.enableEdgeToEdgeUISupport())
		{
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		config = new Config
			(
				"config.properties",
				this
			);


		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		MLog.i(TAG, "Loading user preferences");

		appPersistentState = new AppPersistentState(getPreferences(Context.MODE_PRIVATE));
		user = appPersistentState.getUser();
		// Recording always starts off at launch, whatever state was saved.
		user.setRecording(RecordingType.NOT_RECORDING);

		// Create speaker
		MLog.i(TAG, "Creating announcer");

		announcer = new Announcer
			(
				this,
				config,
				user
			);

		MLog.i(TAG, "Creating user interface");

		createUI();

		MLog.i(TAG, "Creating signal loss monitor");

		// The activity itself is the listener, so signalLost runs here once no fix arrives within
		// the configured seconds or under the speed condition.
		monitor = new SignalLossMonitor
			(
				this,
				config.minKphFromAnyToNoSignal(),
				config.secondsNoEpochFromAnyToNoSignal(),
				true
			);


		MLog.i(TAG, "Creating location update monitor");

		// Register listeners for location updates
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LocationService.BROADCAST_ACTION);
		// Local broadcasts from LocationService reach mBroadcastReceiver on the main thread.
		LocalBroadcastManager.getInstance(this).registerReceiver
		(
			mBroadcastReceiver,
			intentFilter
		);

		// Runs last because it reads views from createUI and may start GPS, whose fixes use the
		// monitor and receiver set up above.
		doDatabaseDependentSetup();
	}


	@Override
	protected void onDestroy()
	{
		// Unregistered first so no fix arrives while the database is being closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

		MLog.i(TAG, "MainActivity is being destroyed");

		super.onDestroy();

		// When not in background audio test mode,
		// shutdown database connection in good
		// order
		if (!backgroundAudioTestMode)
		{
			if (database != null)
			{
				database.close();
			}

			// Stops the location service started in registerForGPSUpdates, if it was started.
			deregisterFromGPSUpdates();
		}


		// Kill the process - only applies when not in background audio test mode
		if (!backgroundAudioTestMode)
		{
			// Ends the whole process, including any service or timer still running in it.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Both volume keys are taken over: the popup is shown, the current announcement stream's
	 * volume is moved one step and clamped, and true is returned so the default handling does not
	 * run. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
			{
			ensureVolumeViewCreated();

			if (!volumeView.isShowing())
				{
				showVolumeView();
				}

			// Uses whichever stream announcements currently play on, which can differ from the
			// music stream set in onCreate.
			int audioStream = AudioStreamType.getCurrentAudioStream(this);
			int newValue = audioManager.getStreamVolume(audioStream);

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
				newValue++;
				}
			else
				{
				newValue--;
				}

			// Clamped to the stream's range. For example, at maximum 15, one press up gives 16,
			// which is reset to 15.
			int maxValue = audioManager.getStreamMaxVolume(audioStream);

			if (newValue > maxValue)
				{
				newValue = maxValue;
				}

			// From Android P a stream can report a minimum above zero, so that value is used as
			// the floor; older versions floor at 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
				int minValue = audioManager.getStreamMinVolume(audioStream);
				newValue = Math.max(minValue, newValue);
				}
			else
				{
				if (newValue < 0)
					{
					newValue = 0;
					}
				}

			// The popup applies the new level and updates its display.
			volumeView.setAnnouncementsVolume(newValue);

			return true;
			}
		else
			{
			return false;
			}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		MLog.i(TAG, "Received location update: " + location);

		if ((database != null) || (algorithm != null))
			{
			handleNewLocation(location);
			}
	}

	/**
	 * Only the signal-loss monitor is paused here; location updates keep flowing.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		MLog.i(TAG, "onPause: About to deregister for location updates");

		if (!config.useTrackFileInsteadOfGps())
			{
			if (config.detectNoSignal())
				{
				monitor.disable();
				}
			}
	}


	@Override
	public void onProviderDisabled(String provider)
	{
		MLog.i(TAG, "Location services have been disabled. Raising an alert");

		// The flag stops repeated provider-disabled calls from stacking several dialogs.
		if (!isLocationServicesUnavailableAlertShowing)
			{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle
				("Error finding your location");
			builder.setMessage
				(
					"This application cannot access this device's location.\n\n" +
					"Please go to Settings and enable Location access.");
			// The flag is cleared only through cancellation, whether by a touch outside, the back
			// key or onProviderEnabled.
			builder.setOnCancelListener
				(
					new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel(DialogInterface dialog)
						{
							MLog.d(TAG, "Location services alert dialog is cancelled");
							isLocationServicesUnavailableAlertShowing = false;
						}
					}
				);

			locationServicesUnavailableAlert = builder.create();
			locationServicesUnavailableAlert.setCanceledOnTouchOutside(true);
			locationServicesUnavailableAlert.show();
			isLocationServicesUnavailableAlertShowing = true;
			}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		MLog.i(TAG, "Location services have been enabled. Dismissing alert (if any)");

		if (isLocationServicesUnavailableAlertShowing)
			{
			// cancel() fires the cancel listener, which resets the showing flag.
			locationServicesUnavailableAlert.cancel();
			}
	}

	/**
	 * Checks the trial end date on each resume and turns the signal-loss monitor back on.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Check the cripple date of year first
		DayOfYear crippleDOY = config.crippleDate();
		DayOfYear currentDOY = new DayOfYear();

		if (crippleDOY != null)
		{
			// The trial is over on the configured day itself as well as after it.
			boolean isAfterDateCropPoint =
				(currentDOY.after(crippleDOY) || currentDOY.equals(crippleDOY));
			if (isAfterDateCropPoint)
				{
				showCrippleAlert();
				}
		}

		// onPause disables the signal loss monitor, so it is enabled again here.
		if (!config.useTrackFileInsteadOfGps() && config.detectNoSignal())
			{
			monitor.enable();
			}
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle)
	{
		MLog.i(TAG, "onStatusChanged: s=" + s + ",i=" + i + ",bundle=" + bundle);
	}


	/**
	 * A read failure is logged and leaves inputTrackCsvFile null; the ping loop then feeds
	 * nothing.
	 */
	private void readTrackCsvFileIntoMemory()
	{
		try
		{
			MLog.i(TAG, "About to read in CSV file");
			inputTrackCsvFile = new TrackCsvFile(config.trackFileCsv(), this);
			MLog.i(TAG, "Finished reading in CSV file. Found " +
				inputTrackCsvFile.getNumberOfLocations() + " locations.");
		}
		catch (IOException exception)
		{
			MLog.e(TAG, "Could not read track CSV file " + config.trackFileCsv() + "; the ping buttons feed nothing", exception);
		}
	}


	/**
	 * Start the location service, which broadcasts location updates to us.
	 */
	private void registerForGPSUpdates()
	{
		MLog.i(TAG, "onResume: About to register for location updates with the location manager");

		// Enabled here as well as in onResume, so monitoring covers the first fix after startup.
		if (config.detectNoSignal())
		{
			monitor.enable();
		}

		// Without fine location, the service is not started; a later grant comes back through
		// onRequestPermissionsResult and calls this method again.
		boolean permission = checkLocationPermission();

		if (permission)
		{
			// The locationService field serves as a started-once marker, so repeated calls do not
			// start the service twice.
			if (locationService == null)
			{
				locationService = new LocationService();
				locationServiceIntent = new Intent(this, LocationService.class);

				// From Android O a background app must start the service as a foreground service
				// to keep receiving location.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					startForegroundService(locationServiceIntent);
				}
				else
				{
					startService(locationServiceIntent);
				}
			}
		}
	}

	/**
	 * The dialog has no buttons and cannot be cancelled, so it stays until the app is closed.
	 */
	private void showCrippleAlert()
	{
		// Create alert
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Trial Over");
		builder.setMessage(String.format("The trial period for %s is now over. Please " +
			"terminate this application and uninstall it.", getString(R.string.app_name)));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showRecordingErrorDialog()
	{
		android.app.AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
		errorDialogBuilder.setMessage
			(
				"There was a problem recording your journey. " +
					"Recording has been aborted."
			);
		errorDialogBuilder.setPositiveButton
			(
				"Okay",
				null
			);
		AlertDialog errorDialog = errorDialogBuilder.create();
		errorDialog.setCanceledOnTouchOutside(true);
		errorDialog.show();
	}

	/**
	 * Sizes the popup from the display and shows it centred over mainLayout, then starts its
	 * autohide countdown.
	 */
	private void showVolumeView()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();

		MLog.d(TAG, "DISPLAY: width=" + width + ", height=" + height);

		int popupHeight = DisplayUtils.dp2Px(this, 220);
		int sideMargins = DisplayUtils.dp2Px(this, 20);
		// Width is capped at 2.5 times the height. For example, at density 2, the height is 440 px
		// and the cap 1100 px; a 1080 px display minus 40 px margins gives 1040, which is under
		// the cap and is used.
		int usableWidth = (width - sideMargins);

		int popupWidth = (usableWidth > popupHeight * 2.5) ?
			(int) (popupHeight * 2.5) : usableWidth;

		volumeView.setWidth(popupWidth);
		volumeView.setHeight(popupHeight);

		volumeView.setAnimationStyle(R.style.VolumeViewPopup);
		volumeView.updateUI();

		volumeView.showAtLocation
			(
				mainLayout,
				Gravity.CENTER,
				0,
				0
			);


		// The timer calls VolumeViewListener.autohide, which hides the popup again.
		volumeView.startAutohideTimer();
	}

	/**
	 * Raised by SignalLossMonitor
	 */
	@Override
	public void signalLost()
	{
		// The algorithm is switched first so later fixes are matched from the no-signal state; the
		// screen is then reset.
		algorithm.switchToNoSignalMode();

		handleSignalLostMode();
	}

	/**
	 * Picks the wallpaper and brightness overlay for the current mode; each mode keeps its own
	 * saved brightness.
	 */
	private void updateControlsAsPerDayMode()
	{
		if (dayMode)
			{
			updateWallpaper(R.drawable.day_mode);

			dimmableView.setDimmableAlpha(appPersistentState.getDayModeBrightness());
			}
		else
			{
			updateWallpaper(R.drawable.night_mode);

			dimmableView.setDimmableAlpha(appPersistentState.getNightModeBrightness());
			}
	}

	private void updateWallpaper(int wallpaperResId)
	{
		wallpaper.setImageResource(wallpaperResId);
	}

	/**
	 * Handle state changes on location service.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		// LocalBroadcastManager delivers on the main thread, so the UI can be updated directly.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Passes the broadcast fix down the same path as onLocationChanged and the ping
			// buttons.
			if (intent.getAction().equals(LocationService.BROADCAST_ACTION))
			{
				Location location = intent.getParcelableExtra
					(
						LocationService.BROADCAST_EXTRA_PARAM
					);

				handleNewLocation(location);
			}
		}
	};

	/**
	 * Applies a sunrise or sunset notification, then re-arms the monitor so the next event is
	 * delivered too.
	 */
	private class DayNightChanger implements DayNightListener
	{
		@Override
		public void dayNightChange(DaylightEvent daylightEvent)
		{
			MLog.i(TAG, "Received notification of daylight event of " + daylightEvent);

			if (daylightEvent == DaylightEvent.SUNRISE)
			{
				dayMode = true;
			}
			else
			{
				dayMode = false;
			}
			updateControlsAsPerDayMode();

			dayNightMonitor.startMonitoring();
		}
	}

	/**
	 * Plays a random overspeed announcement so audio output can be checked.
	 */
	private final class LeftTestButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			MLog.i(TAG, "Test 1 button pressed");
			announcer.sayRandomOverspeed();
			

			try
				{
				MLog.i(TAG, "About to get data layer");
				}
			catch (Throwable throwable)
				{
				MLog.w(TAG, throwable);
				}
		}
	}

	private final class RightTestButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			MLog.i(TAG, "Test 2 button pressed");
		}
	}

	/**
	 * Bridges the volume popup to this activity: autohide closes it, and brightness is read and
	 * stored for whichever of day or night mode is current.
	 */
	private final class VolumeViewListener implements VolumeViewAutohideListener
	{

		@Override
		public void autohide()
			{
			hideVolumeView();
			}

		@Override
		public int getBrightness()
		{
			// Day and night brightness are stored separately, so changing one leaves the other as
			// it was.
			return (dayMode) ?
				appPersistentState.getDayModeBrightness() :
				appPersistentState.getNightModeBrightness();
		}

		@Override
		public void setBrightness(int value)
		{
			if (dayMode)
			{
				appPersistentState.setDayModeBrightness(value);
			}
			else
			{
				appPersistentState.setNightModeBrightness(value);
			}
			// Applied to the overlay at once, as well as being saved.
			dimmableView.setDimmableAlpha(value);
		}
	}


	/**
	 * Tapping the wallpaper toggles the volume and brightness popup.
	 */
	private final class WallpaperClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			MLog.i(TAG, "Wallpaper has been clicked on");

			ensureVolumeViewCreated();

			if (!volumeView.isShowing())
									{
									MLog.d(TAG, "onTouchEvent: Creating and showing VolumeView");

									showVolumeView();
									}
									else
									{
									MLog.d(TAG, "onTouchEvent: Dismissing VolumeView");

									hideVolumeView();
									}
		}
	}

	/**
	 * Opens the bundled terms-of-use page in the in-app web view.
	 */
	private final class WatermarkClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			MLog.i(TAG, "Terms watermark has been clicked");

			Intent intent = new Intent (MainActivity.this, StaticHTMLWebViewActivity.class);
			intent.putExtra(StaticHTMLWebViewActivity.EXTRA_HTML_FILE_URL, "file:///android_asset/terms-of-use.html");
			startActivity(intent);
		}
	}

	/**
	 * Replays up to the tapped number of track epochs synchronously on the UI thread. Each epoch
	 * goes through handleNewLocation exactly as a live fix would.
	 */
	private class PingButtonListener implements View.OnClickListener
		{
		@Override
		public void onClick(View view)
			{

			// The count comes from the label createPingButton set, so "50" replays 50 epochs.
			String textValueOfButton = "" + ((Button)view).getText();
			int numPings = Integer.valueOf(textValueOfButton);

			MLog.d(TAG, "Into PingButtonListener.onClick with number of pings = " + numPings);

			// Stops at the end of the track, or at once when the track could not be read.
			for (int i = 0; i < numPings && inputTrackCsvFile != null && inputTrackCsvFile.hasNextLocation(); i++)
				{
				// The cursor is read before getNextLocation, so the banner shows the index of the
				// epoch about to be fed; %04d pads 7 to 0007.
				int epochNumber = inputTrackCsvFile.getCursor();

				final String epochBanner = "=======================";

				MLog.i(TAG, epochBanner);
				MLog.i(TAG, String.format("== START EPOCH %04d ==", epochNumber));
				MLog.i(TAG, epochBanner);

				// Advances the track's cursor, so repeated taps continue where the last one
				// stopped.
				Location location = inputTrackCsvFile.getNextLocation();

				handleNewLocation(location);

				MLog.i(TAG, epochBanner);
				MLog.i(TAG, String.format("== END EPOCH %04d ==", epochNumber));
				MLog.i(TAG, epochBanner);
				}
			}
		}
}
