/*
 * Checks when DataExpiryReminder issues its reminders, using the installed sample database and the
 * shipped config. Successive remind calls on one reminder depend on what it said before, so their
 * order within a test matters.
 */
package au.gov.pelvedex.transport.speedadviser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.app.AppPersistentState;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.Host;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** When the data-expiry reminders fall due, on the sample database (school calendar to 2025). */
@RunWith(RobolectricTestRunner.class)
public class DataExpiryReminderTest {
    private static DataExpiryReminder sampleReminder() throws Exception {
        Host.installExpandedDatabase();
        Config config = new Config("config.properties", Host.app());
        SpatialDatabase db = new SpatialDatabase(Host.app(), DatabaseHelper.getAbsSqlitePath(Host.app(), ExpandedDatabaseLocation.INTERNAL), config);
        return new DataExpiryReminder(Host.app(), config, db, new AppPersistentState(Host.app().getSharedPreferences("state", Context.MODE_PRIVATE)));
    }

    /** 'Has expired' every 7 days; the map alert it held back comes the next day. */
    @Test
    public void expiredSchoolCalendarIsRemindedAtItsInterval() throws Exception {
        DataExpiryReminder reminder = sampleReminder();
        // Day, month, year: 5 January 2026, after the sample school calendar ends.
        DayOfYear day = new DayOfYear(5, 1, 2026);
        assertEquals(DataExpiry.SCHOOL_CALENDAR_DATA_HAS_EXPIRED, reminder.remind(day, false));
        // Day 1 brings the map alert that day 0 held back, day 2 has nothing due, and day 7
        // repeats the school reminder.
        assertEquals(DataExpiry.MAP_DATA_HAS_EXPIRED, reminder.remind(DayOfYear.addDays(day, 1), false));
        assertEquals(DataExpiry.NO_EXPIRY, reminder.remind(DayOfYear.addDays(day, 2), false));
        assertEquals(DataExpiry.SCHOOL_CALENDAR_DATA_HAS_EXPIRED, reminder.remind(DayOfYear.addDays(day, 7), false));
    }

    /** Sydney's clocks go forward on 4 October 2026: that week is still seven whole days. */
    @Test
    public void intervalCountsWholeDaysAcrossDaylightSaving() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The old default zone is kept and restored in finally, so later tests do not inherit
        // Sydney time.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            // 1 to 8 October spans the change, so the week is 167 hours; hours divided by 24 would
            // give 6 days, yet the check must see 7.
            assertTrue(sampleReminder().isPeriodicReminderDue(new DayOfYear(8, 10, 2026), new DayOfYear(1, 10, 2026), 7));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
