/*
 * Checks that a DayNightTransition keeps the date-time and the daylight event it is built with.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.DaylightEvent;
import au.gov.pelvedex.transport.speedadviser.geo.DayNightTransition;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYearAndTimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import junit.framework.Assert;

public class TestDayNightTransition extends BaseTestCase {
    public void testInit() {
        DayOfYearAndTimeOfDay dateTime = new DayOfYearAndTimeOfDay(DayOfYear.valueOf("01-02-2013"), TimeOfDay.valueOf("09:45"));
        DayNightTransition transition = new DayNightTransition(dateTime, DaylightEvent.SUNRISE);
        Assert.assertNotNull(transition);
        // Using == rather than equals requires the getters to return the very instances passed in,
        // not equal copies.
        Assert.assertTrue(transition.getDayTime() == dateTime);
        Assert.assertTrue(transition.getEvent() == DaylightEvent.SUNRISE);
    }
}
