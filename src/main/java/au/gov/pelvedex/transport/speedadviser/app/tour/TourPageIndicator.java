/*
 * Draws a centred horizontal row of small dots, one per page, and keeps exactly one of them solid
 * to mark the current page while the rest stay translucent. The constructor builds the dots and
 * marks the initial page. After that, only the ViewPager's page-selected callback moves the solid
 * dot; the two scroll callbacks do nothing.
 */
package au.gov.pelvedex.transport.speedadviser.app.tour;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class TourPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Dots in page order, so a page position is also the index of its dot.
     */
    private final List<ImageView> pageDots = new LinkedList<>();
    /**
     * Starts at 0 so the constructor's first setSelectedPage call has a dot to clear.
     */
    private int selectedPage = 0;

    private static final String TAG = TourPageIndicator.class.getSimpleName();

    public TourPageIndicator(Context context, int numPages, int initiallySelectedPage) {
        super(context);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        // Each dot is 6dp square with 4dp of margin on either side, so neighbouring dots sit 8dp
        // apart.
        int spacing = DisplayUtils.dp2Px(context, 4);
        int widthAndHeight = DisplayUtils.dp2Px(context, 6);

        for (int ii = 0; ii < numPages; ++ii) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.dot_translucent);
            LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(widthAndHeight, widthAndHeight);
            llLayoutParams.setMargins(spacing, 0, spacing, 0);
            this.addView(iv, llLayoutParams);
            pageDots.add(iv);
        }

        setSelectedPage(initiallySelectedPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // deliberate empty method
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // deliberate empty method
    }

    @Override
    public void onPageSelected(int position) {
        MLog.d(TAG, "onPageSelected: " + "position=" + position);
        setSelectedPage(position);
    }

    /**
     * Clears the old dot before storing and filling the new one. An index outside 0 to numPages-1
     * makes the list throw.
     */
    private void setSelectedPage(int newPageIndex) {
        pageDots.get(selectedPage).setImageResource(R.drawable.dot_translucent);
        pageDots.get(selectedPage).invalidate();

        selectedPage = newPageIndex;

        pageDots.get(selectedPage).setImageResource(R.drawable.dot_solid);
        pageDots.get(selectedPage).invalidate();
    }
}
