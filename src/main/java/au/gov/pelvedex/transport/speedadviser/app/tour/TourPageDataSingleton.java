package au.gov.pelvedex.transport.speedadviser.app.tour;

import au.gov.pelvedex.transport.speedadviser.R;

import java.util.LinkedList;
import java.util.List;

/**
 * This singleton class manages a {@link List} of {@link TourPageData} objects
 * which can be extracted from the collection via
 * {@link #getPageData(int)} and it is this method which is probably called most often.
 */
public class TourPageDataSingleton {

    /**
     * Created eagerly during class initialisation, so getInstance never returns null and needs no
     * locking.
     */
    private static final TourPageDataSingleton singleton = new TourPageDataSingleton();

    /**
     * Creates a new TourPageDataSingleton object, adds an initial array of TourPageData objects, each representing a
     * page on the Tour.
     */
    private TourPageDataSingleton() {

        // Pages appear in the order they are added, with index 0 shown first. TourPageIndicator
        // draws one dot per page, so the ten pages added here give ten dots.
        TourPageData tourPage0 = new TourPageData("Welcome to Speed Adviser",
                "Use the buttons in the Button Bar to change settings, get help or quit the app. The icon on the Alerts button changes to reflect your current settings.",
                R.drawable.tour_page_0);
        pageData.add(tourPage0);

        TourPageData tourPage1 = new TourPageData("Setting the alert type",
                "An alert sounds when the speed limit changes or when you exceed the speed limit. Before starting your journey, specify the form these alerts will take by tapping the Alerts button and selecting one of the options provided.",
                R.drawable.tour_page_1);
        pageData.add(tourPage1);


        TourPageData tourPage2 = new TourPageData(
                "Getting more information",
                "Tap the Info button to get information about how to use this app, terms and conditions of use, and find answers to the most common questions we receive about Speed Adviser.",
                R.drawable.tour_page_2);
        pageData.add(tourPage2);

        TourPageData tourPage3 = new TourPageData(
                "Overspeed alerts",
                "If you exceed the speed limit the speed limit sign on the screen will begin to flash yellow. A few seconds later you will get an audible alert. About ten seconds later, if you are still speeding, you will get a second audible alert. Thereafter, no more audible alerts will sound but the speed limit sign will continue to flash yellow until you stop speeding.",
                R.drawable.tour_page_3);
        pageData.add(tourPage3);

        TourPageData tourPage4 = new TourPageData(
                "School zones",
                "Speed Adviser uses an internal two year calendar of school terms and public holidays to determine if a given school zone is in operation at the time you enter it. If so, it will alert you when you enter and leave the school zone.\n\nIt also knows about those school zones in NSW that have non-standard operating times.",
                R.drawable.tour_page_4);
        pageData.add(tourPage4);

        TourPageData tourPage5 = new TourPageData(
                "Variable speed limit zones",
                "Roads with variable speed limits are signposted with changeable speed limit signs which indicate the prevailing speed limit.\n\nIn these variable speed limit zones, Speed Adviser displays the maximum speed limit that the signs might show. Speed Adviser does not know when the lower speed limit applies.\n\nYou should obey the speed limits actually displayed by the signs.",
                R.drawable.tour_page_5);
        pageData.add(tourPage5);

        TourPageData tourPage6 = new TourPageData(
                "Quitting Speed Adviser",
                "Unlike most phone apps, Speed Adviser has a Quit button. We suggest you use this to quit the app at the end of your journey.\n\nSpeed Adviser uses the phone's GPS hardware which consumes a lot of power. If you leave the app running it can drain your battery.",
                R.drawable.tour_page_6);
        pageData.add(tourPage6);

        TourPageData tourPage7 = new TourPageData(
                "Changing alert volume",
                "Tap on the background picture to invoke the pop-up volume and brightness slider control. The volume slider can be moved back and forth to adjust the volume of the alerts.\n\nThe volume buttons on the side of your phone serve the same purpose.\n\nAfter you've adjusted the volume an alert will be played to demonstrate the new volume setting.",
                R.drawable.tour_page_7);
        pageData.add(tourPage7);

        TourPageData tourPage8 = new TourPageData(
                "Changing screen brightness",
                "Tap on the background picture to invoke the pop-up volume and brightness slider controls. The brightness slider can be moved back and forth to adjust the brightness of the screen.\n\nThis only affects the Speed Adviser display, not the general setting of your phone's screen brightness.",
                R.drawable.tour_page_8);
        pageData.add(tourPage8);

        TourPageData tourPage9 = new TourPageData(
                "Day and night modes",
                "Speed Adviser contains a two year calendar of sunrise and sunset times. It uses this to switch back and forth between day mode and night mode. Night mode is designed to be easier on your eyes when driving at night.\n\nWhen the app switches to night mode, the brightness setting last in use in night mode is reinstated. Similarly, the brightness you last set when in day mode is restored when the app next switches back to day mode.",
                R.drawable.tour_page_9);
        pageData.add(tourPage9);
    }

    /**
     * @return this singleton class. This method does not create a new one, it
     * is a getter.
     */
    public static TourPageDataSingleton getInstance() {
        return singleton;
    }

    /**
     * Although this field is declared after the constructor, its initializer runs before the
     * constructor body, so the list already exists when the pages are added.
     */
    private final List<TourPageData> pageData = new LinkedList<>();

    /**
     * Gets the {@link TourPageData} at index <i>position</i>
     *
     * @param position the position of the {@link TourPageData} to return.
     * @return the {@link TourPageData} at index <i>position</i>
     */
    public TourPageData getPageData(int position) {
        // The list is filled only in the constructor and never changed afterwards. position must
        // be in [0, getPageCount()), otherwise get throws IndexOutOfBoundsException. LinkedList
        // indexing walks the list, which costs little for ten entries.
        return pageData.get(position);
    }

    /**
     * Returns how many {@link TourPageData} objects there are hosted by this singleton class.
     *
     * @return how many {@link TourPageData} objects there are hosted by this singleton class.
     */
    public int getPageCount() {
        return pageData.size();
    }

}
