package au.gov.pelvedex.transport.speedadviser.app.tour;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;
import androidx.viewpager.widget.ViewPager;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

/**
 * The activity which shows the Tour of the app.
 *
 */
public class TourActivity extends Activity {

    /**
     * The String that identifies this class for the Android logger
     */
    private static final String TAG = TourActivity.class.getSimpleName();

    /**
     * The Id of the {@link ViewPager} that will live in the
     * {@link #mainLayout main layout} of the Tour Activity.
     */
    private static final int VIEW_PAGER_ID = 5788;

    /**
     * The id of the {@link TourPageIndicator} that will live in the
     * {@link #mainLayout main layout} of the Tour Activity. The
     * {@link ViewPager} is placed above it.
     */
    private static final int DOTROW_ID = 5678;

    /**
     * The index of the page of page data to be used when the Activity first
     * generates its content.
     */
    private static final int START_PAGE_INDEX = 0;

    private int outerMarginPx;

    /**
     * Result code reported when the exit icon is tapped. Leaving by Back gives the caller
     * RESULT_CANCELED instead.
     */
    public static final int RESULT_FINISHED = 999;

    /**
     * The main layout of this Tour Activity. It contains a wallpaper, a
     * {@link #viewPager}, a {@link TourPageIndicator} and an
     * {@link ImageView} displaying a quit Icon.
     */
    private RelativeLayout mainLayout;

    /**
     * The {@link ViewPager} for this Tour Activity.
     */
    private ViewPager viewPager;


    private ImageView createExitTourIcon() {
        ImageView iv = new ImageView(this);

        iv.setImageResource(R.drawable.circle_cross);

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are set on the MarginLayoutParams first because RelativeLayout.LayoutParams
        // copies them from it.
        marginParams.setMargins(outerMarginPx, outerMarginPx, outerMarginPx, outerMarginPx);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(marginParams);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        iv.setLayoutParams(rlParams);
        iv.setClickable(true);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.d(TAG, "Circle cross has been clicked");
                // if the user has clicked the exit Icon on the Tour, report it
                // to the calling activity
                setResult(RESULT_FINISHED);
                finish();
            }
        });

        // WindowInsets.getInsets(int) and WindowInsets.Type need API 30, so
        // enableEdgeToEdgeUISupport must be true only on such devices.
        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // keep the icon clear of the system bars and display cutout
            iv.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets bars = insets.getInsets(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars()
                        | WindowInsets.Type.displayCutout());

                // Both sides take the larger side inset so the icon's margins stay symmetric. For
                // example, a 90 px left cutout, 0 on the right and an outerMarginPx of 20 give 110
                // px on each side. The bottom adds the navigation bar inset, and the top keeps the
                // plain margin.
                int left = Math.max(bars.left, bars.right);
                int right = left;
                int bottom = bars.bottom;
                // This edits the params object the view already holds, so the new margins take
                // effect on the next layout pass.
                rlParams.setMargins(outerMarginPx + left, outerMarginPx, outerMarginPx + right, outerMarginPx + bottom);
                // Passing the insets on keeps the view's default inset handling.
                return view.onApplyWindowInsets(insets);
            });
        }

        return iv;
    }


    /**
     * Called only for changes the activity declares it handles. Otherwise the activity is
     * recreated and onCreate builds a fresh layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Trace log an INFO message
        MLog.i(TAG, "Configuration changed. New orientation: " + DisplayUtils.orientationAsStr(newConfig.orientation));

        super.onConfigurationChanged(newConfig);

        MLog.d(TAG, "currentPosition" + "=" + viewPager.getCurrentItem());
        TourPageView page0 = (TourPageView) viewPager.getChildAt(0);
        MLog.d(TAG, "page at index 0 of " + viewPager.getChildCount() + "=" + page0);

        // Every pager child is cast to TourPageView, so the adapter must create only such pages.
        // Only the pages the ViewPager currently holds as children are told of the new
        // orientation.
        for (int ii = 0; ii < viewPager.getChildCount(); ++ii) {
            TourPageView pageView = (TourPageView) viewPager.getChildAt(ii);
            pageView.orientationChanged(newConfig.orientation);
        }
    }

    private TourPageIndicator createPageIndicator() {
        TourPageIndicator tpi = new TourPageIndicator(this,
                TourPageDataSingleton.getInstance().getPageCount(),
                START_PAGE_INDEX);

        tpi.setId(DOTROW_ID);

        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.setMargins(outerMarginPx, outerMarginPx, outerMarginPx, outerMarginPx);

        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(margins);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        tpi.setLayoutParams(rlLayoutParams);

        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // keep the dot row clear of the system bars and display cutout
            tpi.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets bars = insets.getInsets(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars()
                        | WindowInsets.Type.displayCutout());

                int left = Math.max(bars.left, bars.right);
                int right = left;
                int bottom = bars.bottom;
                rlLayoutParams.setMargins(outerMarginPx + left, outerMarginPx, outerMarginPx + right, outerMarginPx + bottom);
                return view.onApplyWindowInsets(insets);
            });
        }
        return tpi;
    }

    private void createUI() {
        mainLayout = new RelativeLayout(this);
        // Keeps the display awake while this layout is on screen.
        mainLayout.setKeepScreenOn(true);

        // Must be set before the create methods below, which read it for their margins.
        outerMarginPx = DisplayUtils.dp2Px(this, 10);

        ImageView iv = createWallpaper();
        viewPager = createViewPager();
        TourPageIndicator tpi = createPageIndicator();
        ImageView exitIcon = createExitTourIcon();

        // set the OnPageChangeListener on the viewPager to the tourPageIndicator
        viewPager.setOnPageChangeListener(tpi);

        // add the four views into the mainLayout so they can live onscreen
        mainLayout.addView(iv);
        mainLayout.addView(viewPager);
        mainLayout.addView(tpi);

        // Views are drawn in the order they are added. The wallpaper stays behind, and the exit
        // icon, added last, sits on top where it can be tapped.
        mainLayout.addView(exitIcon);

        setContentView(mainLayout);
    }

    private ViewPager createViewPager() {
        ViewPager vp = new ViewPager(this);
        vp.setId(VIEW_PAGER_ID);

        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In edge-to-edge mode the pages fill the area behind the system bars. Otherwise the pager
        // keeps a margin on the top and sides, and none at the bottom because the dot row below
        // has its own.
        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            margins.setMargins(0, 0, 0, 0);
        } else {
            margins.setMargins(outerMarginPx, outerMarginPx, outerMarginPx, 0);
        }

        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(margins);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The pager ends where the dot row begins, so the dot row must carry DOTROW_ID in this
        // same layout.
        rlLayoutParams.addRule(RelativeLayout.ABOVE, DOTROW_ID);

        vp.setLayoutParams(rlLayoutParams);
        TourPagerAdapter tpAdapter = new TourPagerAdapter();
        vp.setAdapter(tpAdapter);

        // Matches the indicator's initial solid dot, which also starts at START_PAGE_INDEX.
        vp.setCurrentItem(START_PAGE_INDEX);
        return vp;
    }

    private ImageView createWallpaper() {
        ImageView iv = new ImageView(this);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(R.drawable.night_mode_blurred);

        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        iv.setLayoutParams(rlLayoutParams);
        return iv;
    }

    /**
     * On creating this Activity, it enables edge-to-edge drawing where
     * supported and then creates the main layout.
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // Stops the window fitting content inside the system bars, so the exit icon and dot
            // row apply the insets themselves.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        createUI();
    }
}
