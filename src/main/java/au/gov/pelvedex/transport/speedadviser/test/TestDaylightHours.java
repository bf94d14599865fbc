/*
 * Checks that a sunrise/sunset pair built from two TimeOfDay values keeps both times and treats
 * both endpoints, and any time between them, as daylight. Times outside the pair must not count as
 * daylight, and the pair must print as "start-end". Each test builds its own DaylightHours, so the
 * tests share no state.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.DaylightHours;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

/**
 * JUnit Test cases for DaylightHours class, which represents the Sunrise and Sunset time for a given day.
 */
public class TestDaylightHours extends BaseTestCase {

    public void testInit() {
        TimeOfDay sunrise = TimeOfDay.valueOf("06:30");
        TimeOfDay sunset = TimeOfDay.valueOf("18:30");
        DaylightHours daylightHours = new DaylightHours(sunrise,sunset);
        assertNotNull(daylightHours);
        assertTrue(daylightHours.getSunrise().equals(sunrise));
        assertTrue(daylightHours.getSunset().equals(sunset));
    }

    public void testSunriseAndSunsetAreDaylight() {
        TimeOfDay sunrise = TimeOfDay.valueOf("06:30");
        TimeOfDay sunset = TimeOfDay.valueOf("18:45");
        DaylightHours daylightHours = new DaylightHours(sunrise,sunset);

        // Both bounds are expected to count as daylight, so the daylight range includes sunrise
        // and sunset themselves.
        assertTrue(daylightHours.isDaylight(sunrise));
        assertTrue(daylightHours.isDaylight(sunset));
    }

    public void testBetweenSunriseAndSunsetIsDaylight() {
        TimeOfDay sunrise = TimeOfDay.valueOf("06:30");
        TimeOfDay sunset = TimeOfDay.valueOf("18:45");
        DaylightHours daylightHours = new DaylightHours(sunrise,sunset);

        // Times one minute inside each bound must be daylight. 05:20, before sunrise, and 19:00,
        // after sunset, must not be.
        assertTrue(daylightHours.isDaylight(TimeOfDay.valueOf("06:31")));
        assertTrue(daylightHours.isDaylight(TimeOfDay.valueOf("18:44")));
        assertFalse(daylightHours.isDaylight(TimeOfDay.valueOf("05:20")));
        assertFalse(daylightHours.isDaylight(TimeOfDay.valueOf("19:00")));
    }

    public void testToString() {
        TimeOfDay sunrise = TimeOfDay.valueOf("06:30");
        TimeOfDay sunset = TimeOfDay.valueOf("18:45");
        DaylightHours daylightHours = new DaylightHours(sunrise,sunset);

        // The expected text is the sunrise and sunset times joined by a hyphen: 06:30 and 18:45
        // give "06:30-18:45".
        assertEquals(daylightHours.toString(),"06:30-18:45");
    }
}
