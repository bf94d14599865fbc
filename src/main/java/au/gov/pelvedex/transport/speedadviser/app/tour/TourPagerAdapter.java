/*
 * Feeds the tour's ViewPager one page view per entry of TourPageDataSingleton, building each view
 * when the pager asks for a position and removing it when the pager drops it.
 */
package au.gov.pelvedex.transport.speedadviser.app.tour;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Gives the tour's ViewPager one TourPageView for each page of TourPageDataSingleton.
 */
public class TourPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return TourPageDataSingleton.getInstance().getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TourPageView page = new TourPageView(container.getContext(),
                TourPageDataSingleton.getInstance().getPageData(position));
        container.addView(page);
        // The view itself is returned as the page's key, which isViewFromObject then matches by
        // identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
