/*
 * Checks DayOfYearAndTimeOfDay, which pairs a DayOfYear with a TimeOfDay and has the text form
 * dd-MM-yyyy@HH:mm. The tests cover construction, parsing and printing that form, conversion to
 * GregorianCalendar and Date, and value equality.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYearAndTimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import junit.framework.Assert;

public class TestDayOfYearAndTimeOfDay extends BaseTestCase {
    public void testInitFromDayAndTime() {
        DayOfYear date = DayOfYear.valueOf("01-01-2013");
        TimeOfDay time = TimeOfDay.valueOf("09:45");

        DayOfYearAndTimeOfDay datetime = new DayOfYearAndTimeOfDay(date, time);
        Assert.assertNotNull(datetime);
        Assert.assertEquals(datetime.getDayOfYear(), date);
        Assert.assertEquals(datetime.getTimeOfDay(), time);
    }

    public void testValueOf() {
        // The @ separates the date part from the hour:minute part.
        DayOfYearAndTimeOfDay dateTime = DayOfYearAndTimeOfDay.valueOf("01-01-2013@09:23");
        Assert.assertNotNull(dateTime);
        Assert.assertEquals(dateTime.getDayOfYear(), DayOfYear.valueOf("01-01-2013"));
        Assert.assertEquals(dateTime.getTimeOfDay(), TimeOfDay.valueOf("09:23"));
    }

    public void testToString() {
        // Printing a parsed value reproduces the input text exactly.
        Assert.assertEquals(DayOfYearAndTimeOfDay.valueOf("01-01-2013@09:23").toString(), "01-01-2013@09:23");
    }

    public void testGregorianCalendar() {
        GregorianCalendar calendar = DayOfYearAndTimeOfDay.toGregorianCalendar(DayOfYearAndTimeOfDay.valueOf("01-01-2013@09:23"));

        Assert.assertNotNull(calendar);

        Assert.assertEquals(calendar.get(Calendar.DAY_OF_MONTH), 1);
        // January is Calendar.MONTH 0, and seconds are zero since the text form carries only hours
        // and minutes.
        Assert.assertEquals(calendar.get(Calendar.MONTH), 0);
        Assert.assertEquals(calendar.get(Calendar.YEAR), 2013);
        Assert.assertEquals(calendar.get(Calendar.HOUR_OF_DAY), 9);
        Assert.assertEquals(calendar.get(Calendar.MINUTE), 23);
        Assert.assertEquals(calendar.get(Calendar.SECOND), 0);
    }

    public void testToDate() {
        // Calendar.getInstance reads the Date in the default time zone, so the fields below match
        // only if toDate interprets the value in that zone too.
        Date date = DayOfYearAndTimeOfDay.toDate(DayOfYearAndTimeOfDay.valueOf("01-01-2013@09:23"));

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Assert.assertEquals(cal.get(Calendar.DAY_OF_MONTH), 1);
        Assert.assertEquals(cal.get(Calendar.MONTH), 0);
        Assert.assertEquals(cal.get(Calendar.YEAR), 2013);
        Assert.assertEquals(cal.get(Calendar.HOUR_OF_DAY), 9);
        Assert.assertEquals(cal.get(Calendar.MINUTE), 23);
        Assert.assertEquals(cal.get(Calendar.SECOND), 0);
    }

    public void testIsEqual() {
        DayOfYearAndTimeOfDay same = DayOfYearAndTimeOfDay.valueOf("01-01-2013@04:16");
        DayOfYearAndTimeOfDay same2 = DayOfYearAndTimeOfDay.valueOf("01-01-2013@04:16");
        DayOfYearAndTimeOfDay different = DayOfYearAndTimeOfDay.valueOf("02-01-2013@12:04");

        // Equality is by value: two separately parsed instances are equal in both directions, and
        // an instance equals itself.
        Assert.assertEquals(same, same2);
        Assert.assertEquals(same, same);
        Assert.assertEquals(same2, same);
        // A different day and time must not compare equal.
        Assert.assertFalse(same.equals(different));
        Assert.assertFalse(same2.equals(different));
    }
}
