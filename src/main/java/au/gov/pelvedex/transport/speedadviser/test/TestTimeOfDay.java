/*
 * Pins down TimeOfDay as an hour-and-minute value. The tests cover how it is built: from the
 * clock, from explicit numbers, from a Calendar, or from an "H:mm" or "HH:mm" string. They also
 * cover how it converts to minutes since midnight and to text, and how two values compare. The
 * comparison cases cover pairs in the morning, in the afternoon and across noon, showing that
 * ordering follows the 24-hour clock.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.Assert;

public class TestTimeOfDay extends BaseTestCase {

    public void testDefaultInit() {

        // The no-argument constructor is expected to take the current local hour and minute; the
        // calendar is read just after it so the two readings describe the same clock time.
        TimeOfDay timeOfDay = new TimeOfDay();

        GregorianCalendar calendar = new GregorianCalendar();
        int thisHour = calendar.get(Calendar.HOUR_OF_DAY);
        int thisMinute = calendar.get(Calendar.MINUTE);

        Assert.assertEquals(timeOfDay.getHour(), thisHour);
        Assert.assertEquals(timeOfDay.getMinute(), thisMinute);
    }

    public void testInitFromHourMinute() {

        TimeOfDay timeOfDay = new TimeOfDay(23, 11);

        Assert.assertNotNull(timeOfDay);
        Assert.assertEquals(23, timeOfDay.getHour());
        Assert.assertEquals(11, timeOfDay.getMinute());
    }

    public void testInitFromCalendar() {

        // The date fields are set but only hour and minute are asserted; 14:00 coming back as 14
        // shows the 24-hour hour is read, not the 12-hour one.
        GregorianCalendar calendar = new GregorianCalendar(2013, Calendar.FEBRUARY, 9, 8, 7);
        TimeOfDay timeOfDay = new TimeOfDay(calendar);

        Assert.assertNotNull(timeOfDay);
        Assert.assertEquals(8, timeOfDay.getHour());
        Assert.assertEquals(7, timeOfDay.getMinute());

        GregorianCalendar calendar2 = new GregorianCalendar(2013, Calendar.FEBRUARY, 9, 14, 0);
        TimeOfDay timeOfDay2 = new TimeOfDay(calendar2);

        Assert.assertNotNull(timeOfDay2);
        Assert.assertEquals(14, timeOfDay2.getHour());
        Assert.assertEquals(0, timeOfDay2.getMinute());
    }

    public void testToMinutes() {

        TimeOfDay timeOfDay = new TimeOfDay(13, 59);

        // Minutes since midnight: 13:59 gives 13 * 60 + 59 = 839.
        Assert.assertEquals(60 * 13 + 59, timeOfDay.toMinutes());
    }

    public void testToString() {

        TimeOfDay timeOfDay1 = new TimeOfDay(1, 2);
        TimeOfDay timeOfDay2 = new TimeOfDay(13, 25);

        // Both fields are zero-padded to two digits, so hour 1 and minute 2 print as "01:02".
        Assert.assertEquals("01:02", timeOfDay1.toString());
        Assert.assertEquals("13:25", timeOfDay2.toString());
    }

    public void testValueOf() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("01:02");

        Assert.assertEquals(1, timeOfDay1.getHour());
        Assert.assertEquals(2, timeOfDay1.getMinute());

        // Parsing also accepts a single-digit hour without a leading zero.
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("1:15");

        Assert.assertEquals(1, timeOfDay2.getHour());
        Assert.assertEquals(15, timeOfDay2.getMinute());

        TimeOfDay timeOfDay3 = TimeOfDay.valueOf("13:00");

        Assert.assertEquals(13, timeOfDay3.getHour());
        Assert.assertEquals(0, timeOfDay3.getMinute());
    }

    public void testAfterBothPM() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("13:00");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("13:01");

        // after is strict: 13:01 is after 13:00, but 13:00 is not after 13:01.
        Assert.assertTrue(timeOfDay2.after(timeOfDay1));
        Assert.assertFalse(timeOfDay1.after(timeOfDay2));
    }

    public void testAfterBothAM() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("09:00");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("10:00");

        Assert.assertTrue(timeOfDay2.after(timeOfDay1));
        Assert.assertFalse(timeOfDay1.after(timeOfDay2));
    }

    public void testAfterAMPM() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("11:59");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("12:10");

        // 11:59 against 12:10 crosses noon; on the 24-hour clock 12:10 is the later one.
        Assert.assertTrue(timeOfDay2.after(timeOfDay1));
        Assert.assertFalse(timeOfDay1.after(timeOfDay2));
    }

    public void testBeforeBothAM() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("02:35");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("02:37");

        Assert.assertTrue(timeOfDay1.before(timeOfDay2));
        Assert.assertFalse(timeOfDay2.before(timeOfDay1));
    }

    public void testBeforeBothPM() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("16:40");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("16:45");

        Assert.assertTrue(timeOfDay1.before(timeOfDay2));
        Assert.assertFalse(timeOfDay2.before(timeOfDay1));
    }

    public void testBeforeAMPM() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("11:50");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("12:14");

        Assert.assertTrue(timeOfDay1.before(timeOfDay2));
        Assert.assertFalse(timeOfDay2.before(timeOfDay1));
    }

    public void testEquals() {

        TimeOfDay baseTimeOfDay = new TimeOfDay(23, 59);

        Assert.assertEquals(baseTimeOfDay, TimeOfDay.valueOf("23:59"));
        Assert.assertEquals(baseTimeOfDay, baseTimeOfDay);
        // equals compares hour and minute values, so a separately built 23:59 equals one parsed
        // from text, while 23:01 does not.
        Assert.assertFalse(baseTimeOfDay.equals(TimeOfDay.valueOf("23:01")));
    }

    public void testAfterOrEqual() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("09:00");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("10:00");

        Assert.assertTrue(timeOfDay2.afterOrEqual(timeOfDay1));
        // Unlike after, afterOrEqual also holds when a value is compared with itself.
        Assert.assertTrue(timeOfDay2.afterOrEqual(timeOfDay2));
    }

    public void testBeforeOrEqual() {

        TimeOfDay timeOfDay1 = TimeOfDay.valueOf("09:00");
        TimeOfDay timeOfDay2 = TimeOfDay.valueOf("10:00");

        Assert.assertTrue(timeOfDay1.beforeOrEqual(timeOfDay2));
        // Unlike before, beforeOrEqual also holds when a value is compared with itself.
        Assert.assertTrue(timeOfDay2.beforeOrEqual(timeOfDay2));
    }

}
