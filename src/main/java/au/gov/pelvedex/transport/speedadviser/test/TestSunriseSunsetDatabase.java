/*
 * Checks a SpatialDatabase's sunrise and sunset answers against fixed expectations. For a date it
 * holds data on, 31-12-2025, sunrise is 05:47 and sunset 20:09; dates outside that data fall back
 * to 06:00 and 19:00. The database comes in through the constructor rather than being built here,
 * so every result depends on the data it was loaded with. Two queries are exercised: isDaylight
 * for one day and time, and findNextDayNightTransitionAfter, which searches forward from a moment
 * to the next sunrise or sunset, crossing midnight and leaving the known range when needed.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayNightTransition;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYearAndTimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import junit.framework.Assert;

public class TestSunriseSunsetDatabase extends BaseTestCase {

    private SpatialDatabase db;

    /**
     * The database is supplied by the caller instead of a no-argument JUnit constructor, so
     * whoever runs these tests must build it and pass it in.
     */
    public TestSunriseSunsetDatabase(SpatialDatabase db) {
        this.db = db;
    }

    public void testDefaultDayIsDaylight() {

        // pick a day out of range
        DayOfYear testDate = DayOfYear.valueOf("01-12-2030");

        // default sunrise/sunset time is used
        Assert.assertTrue(db.isDaylight(testDate, TimeOfDay.valueOf("06:00")));
        // The sunrise minute itself counts as daylight: 06:00 is day and one minute earlier is
        // night.
        Assert.assertFalse(db.isDaylight(testDate, TimeOfDay.valueOf("05:59")));

        // Likewise 19:00 is still daylight and 19:01 is not, so the default sunset minute is the
        // last daylight minute.
        Assert.assertTrue(db.isDaylight(testDate, TimeOfDay.valueOf("19:00")));
        Assert.assertFalse(db.isDaylight(testDate, TimeOfDay.valueOf("19:01")));
    }

    public void testNonDefaultDayIsDaylight() {

        // pick a day inside range
        DayOfYear testDate = DayOfYear.valueOf("31-12-2025");

        // Within the data, the stored times replace the defaults: 05:47 and 20:09 are the first
        // and last daylight minutes of 31-12-2025.
        Assert.assertTrue(db.isDaylight(testDate, TimeOfDay.valueOf("05:47")));
        Assert.assertFalse(db.isDaylight(testDate, TimeOfDay.valueOf("05:46")));

        Assert.assertTrue(db.isDaylight(testDate, TimeOfDay.valueOf("20:09")));
        Assert.assertFalse(db.isDaylight(testDate, TimeOfDay.valueOf("20:10")));
    }

    public void testNextDayNightTransitionAfterPreDawnIsSunrise() {

        DayOfYear testDate = DayOfYear.valueOf("31-12-2025");
        TimeOfDay testTime = TimeOfDay.valueOf("05:00");

        DayOfYearAndTimeOfDay dayTime = new DayOfYearAndTimeOfDay(testDate, testTime);

        // 05:00 is before that day's 05:47 sunrise, so the next transition is the same day's
        // sunrise.
        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), testDate);
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("05:47"));
    }

    public void testNextDayNightTransitionAtSunriseIsSunset() {

        // A query exactly on the sunrise minute does not return that sunrise, because the search
        // looks strictly after the given moment, so the 20:09 sunset comes next.
        DayOfYearAndTimeOfDay dayTime = DayOfYearAndTimeOfDay.valueOf("31-12-2025@05:47");

        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), DayOfYear.valueOf("31-12-2025"));
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("20:09"));
    }

    public void testNextDayNightTransitionAfterMiddleOfDayIsSunset() {

        DayOfYear testDate = DayOfYear.valueOf("31-12-2025");
        TimeOfDay testTime = TimeOfDay.valueOf("17:00");

        DayOfYearAndTimeOfDay dayTime = new DayOfYearAndTimeOfDay(testDate, testTime);

        // 17:00 falls between 05:47 and 20:09, so the next transition is that same day's sunset.
        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), testDate);
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("20:09"));
    }

    public void testNextDayNightTransitionSunsetIsSunriseNextDay() {

        DayOfYear testDate = DayOfYear.valueOf("30-12-2025");
        TimeOfDay testTime = TimeOfDay.valueOf("23:00");

        DayOfYearAndTimeOfDay dayTime = new DayOfYearAndTimeOfDay(testDate, testTime);

        // 23:00 is after the evening transition of 30-12-2025, so the search moves to the
        // following date and returns its 05:47 sunrise.
        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), DayOfYear.valueOf("31-12-2025"));
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("05:47"));
    }

    public void testNextDayNightTransitionAtSunsetIsSunriseNextDay() {

        DayOfYearAndTimeOfDay dayTime = DayOfYearAndTimeOfDay.valueOf("30-12-2025@20:09");

        // Starting on the 20:09 minute itself again skips it, giving the next morning's 05:47
        // sunrise on 31-12-2025.
        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), DayOfYear.valueOf("31-12-2025"));
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("05:47"));
    }

    public void testNextDayNightTransitionAfterLastKnownSunsetIsDefaultSunrise() {

        DayOfYear testDate = DayOfYear.valueOf("31-12-2025");
        TimeOfDay testTime = TimeOfDay.valueOf("20:09");

        DayOfYearAndTimeOfDay dayTime = new DayOfYearAndTimeOfDay(testDate, testTime);

        // Past the last known sunset, the default sunrise time is expected.
        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        // 31-12-2025 is treated as the last day with stored times, so the next day, 01-01-2026,
        // gets the 06:00 default sunrise and the result is still non-null.
        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), DayOfYear.valueOf("01-01-2026"));
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("06:00"));
    }

    public void testNextDayNightTransitionAfterDefaultSunriseIsDefaultSunset() {

        DayOfYear testDate = DayOfYear.valueOf("01-01-2030");
        TimeOfDay testTime = TimeOfDay.valueOf("12:00");

        DayOfYearAndTimeOfDay dayTime = new DayOfYearAndTimeOfDay(testDate, testTime);

        // On a date outside the data, noon lies between the default 06:00 and 19:00, so the next
        // transition is the default sunset on the same date.
        DayNightTransition transition = db.findNextDayNightTransitionAfter(dayTime);

        Assert.assertNotNull(transition);
        Assert.assertEquals(transition.getDayTime().getDayOfYear(), testDate);
        Assert.assertEquals(transition.getDayTime().getTimeOfDay(), TimeOfDay.valueOf("19:00"));
    }

}
