/*
 * Exercises DayOfYear, a calendar date held as day, month and year with months counted from one
 * and printed as dd-MM-yyyy. The tests cover parsing and validating that text form and converting
 * to and from GregorianCalendar. They also cover weekday detection, ordering comparisons, and day
 * differences across week, month, year and leap-day boundaries.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.Assert;

public class TestDayOfYear extends BaseTestCase {
    public void testInitFromDMY() {
        // The constructor takes day, month and year in that order.
        DayOfYear date = new DayOfYear(1, 2, 2013);
        Assert.assertNotNull(date);
        Assert.assertEquals(1, date.getDay());
        Assert.assertEquals(2, date.getMonth());
        Assert.assertEquals(2013, date.getYear());
    }

    public void testValueOf() {
        DayOfYear date = DayOfYear.valueOf("01-02-2013");
        Assert.assertEquals(1, date.getDay());
        Assert.assertEquals(2, date.getMonth());
        Assert.assertEquals(2013, date.getYear());

        // Single-digit fields without a leading zero also parse.
        DayOfYear date2 = DayOfYear.valueOf("3-4-2014");
        Assert.assertEquals(3, date2.getDay());
        Assert.assertEquals(4, date2.getMonth());
        Assert.assertEquals(2014, date2.getYear());
    }

    public void testToCalendar1() {
        DayOfYear date = new DayOfYear(1, 2, 2013);
        Calendar calendar = DayOfYear.toGregorianCalendar(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        Assert.assertEquals(2013, year);
        // DayOfYear month 2 maps to Calendar.MONTH 1 because Calendar numbers months from zero.
        Assert.assertEquals(1, month);
        Assert.assertEquals(1, day);
    }

    public void testSaturdayIsNotWeekday() {
        DayOfYear date = DayOfYear.valueOf("12-01-2013");
        Assert.assertNotNull(date);
        // 12 January 2013 is a Saturday, so it is not a weekday.
        Assert.assertFalse(date.isWeekday());
    }

    public void testTuesdayIsWeekday() {
        DayOfYear date = DayOfYear.valueOf("15-01-2013");
        Assert.assertNotNull(date);
        Assert.assertTrue(date.isWeekday());
    }

    public void testFridayIsWeekday() {
        DayOfYear date = DayOfYear.valueOf("12-04-2013");
        // 12 April 2013 is a Friday, and together with the Saturday case this pins the end of the
        // working week.
        Assert.assertTrue(date.isWeekday());
    }

    public void testToString() {
        DayOfYear date = new DayOfYear(12, 1, 2013);
        Assert.assertNotNull(date);
        // toString pads the day and month to two digits.
        Assert.assertEquals("12-01-2013", date.toString());
    }

    public void testEquals() {
        DayOfYear expected = new DayOfYear(12, 1, 2013);
        DayOfYear actual = DayOfYear.valueOf("12-01-2013");
        // A constructed date and a parsed date for the same day must be equal by value.
        Assert.assertEquals(actual, expected);
    }

    public void testAfter() {
        DayOfYear earlier = DayOfYear.valueOf("12-01-2013");
        DayOfYear later = DayOfYear.valueOf("13-01-2013");

        Assert.assertTrue(later.after(earlier));
        Assert.assertFalse(earlier.after(later));
    }

    public void testAfterOrEqual() {
        DayOfYear earlier = DayOfYear.valueOf("12-01-2013");
        DayOfYear later = DayOfYear.valueOf("13-01-2013");

        Assert.assertTrue(later.afterOrEqual(earlier));
        // Equal dates satisfy afterOrEqual, the inclusive counterpart of after.
        Assert.assertTrue(earlier.afterOrEqual(earlier));
        Assert.assertFalse(earlier.afterOrEqual(later));
    }

    public void testBefore() {
        DayOfYear earlier = DayOfYear.valueOf("12-01-2013");
        DayOfYear later = DayOfYear.valueOf("13-01-2013");

        Assert.assertTrue(earlier.before(later));
        Assert.assertFalse(later.before(earlier));
    }

    public void testBeforeOrEqual() {
        DayOfYear earlier = DayOfYear.valueOf("12-01-2013");
        DayOfYear later = DayOfYear.valueOf("13-01-2013");

        Assert.assertTrue(earlier.beforeOrEqual(later));
        Assert.assertTrue(later.beforeOrEqual(later));
        Assert.assertFalse(later.beforeOrEqual(earlier));
    }

    public void testDaysSinceDayInSameWeek() {
        DayOfYear past = DayOfYear.valueOf("07-01-2013");
        DayOfYear present = DayOfYear.valueOf("11-01-2013");
        // daysSince counts calendar days from the argument to the receiver, so 7 to 11 January is
        // 4.
        Assert.assertEquals(4, present.daysSince(past));
    }

    public void testDaysSinceDayLastWeek() {
        DayOfYear past = DayOfYear.valueOf("08-01-2013");
        DayOfYear present = DayOfYear.valueOf("18-01-2013");
        Assert.assertEquals(10, present.daysSince(past));
    }

    public void testDaysSinceDayLastMonth() {
        DayOfYear past = DayOfYear.valueOf("02-01-2013");
        DayOfYear present = DayOfYear.valueOf("06-02-2013");
        // The 29 remaining January days (31 - 2) plus 6 February days give 35.
        Assert.assertEquals(35, present.daysSince(past));
    }

    public void testDaysSinceDayLastYear() {
        DayOfYear past = DayOfYear.valueOf("27-12-2012");
        DayOfYear present = DayOfYear.valueOf("03-01-2013");
        // 4 days to 31 December plus 3 days into January give 7 across the change of year.
        Assert.assertEquals(7, present.daysSince(past));
    }

    public void testDaysSinceDayLastMonthInLeapYear() {
        DayOfYear past = DayOfYear.valueOf("29-02-2012");
        DayOfYear present = DayOfYear.valueOf("01-03-2012");
        // 2012 is a leap year, so 29 February is valid and 1 March follows it by one day.
        Assert.assertEquals(1, present.daysSince(past));
    }

    public void testDaysSinceSameDay() {
        DayOfYear date = new DayOfYear(1, 1, 2013);
        // A date compared with itself yields 0, not a negative or off-by-one value.
        Assert.assertEquals(0, date.daysSince(date));
    }

    public void testToCalendar2() {
        DayOfYear date = new DayOfYear(10, 11, 2013);
        Calendar cal = DayOfYear.toGregorianCalendar(date);
        Assert.assertEquals(10, cal.get(Calendar.DAY_OF_MONTH));
        // November, month 11 here, is Calendar.MONTH 10.
        Assert.assertEquals(10, cal.get(Calendar.MONTH));
        Assert.assertEquals(2013, cal.get(Calendar.YEAR));
    }

    public void testInitFromGregorianCalendar() {
        GregorianCalendar cal = new GregorianCalendar(2013, 5, 4);
        DayOfYear date = new DayOfYear(cal);

        Assert.assertEquals(2013, date.getYear());
        // GregorianCalendar month 5 is June, so the DayOfYear month comes out as 6.
        Assert.assertEquals(6, date.getMonth());
        Assert.assertEquals(4, date.getDay());
    }

    public void testValidValue() {
        // Null, empty and whitespace-only strings are all rejected.
        Assert.assertFalse(DayOfYear.validValue(null));
        Assert.assertFalse(DayOfYear.validValue(""));
        Assert.assertFalse(DayOfYear.validValue("   "));

        Assert.assertFalse(DayOfYear.validValue(" -  - "));
        // Slash separators and a month name are rejected, so only the dash-separated numeric form
        // is accepted.
        Assert.assertFalse(DayOfYear.validValue("10/12/2012"));
        Assert.assertFalse(DayOfYear.validValue("10 Dec 2012"));
        // Day 32 and month 13 are out of range and are rejected even though the format matches.
        Assert.assertFalse(DayOfYear.validValue("32-12-2012"));
        Assert.assertFalse(DayOfYear.validValue("10-13-2012"));

        Assert.assertTrue(DayOfYear.validValue("20-12-1970"));
        Assert.assertTrue(DayOfYear.validValue("1-10-1970"));
        Assert.assertTrue(DayOfYear.validValue("03-04-1950"));
        // Unpadded fields and years well before 1970 are accepted.
        Assert.assertTrue(DayOfYear.validValue("3-4-1900"));
    }

    public void testReferenceDate() {
        DayOfYear referenceDate = DayOfYear.referenceDate();
        Assert.assertNotNull(referenceDate);
        // The reference date is 1 January 1970.
        Assert.assertEquals("01-01-1970", referenceDate.toString());
    }
}
