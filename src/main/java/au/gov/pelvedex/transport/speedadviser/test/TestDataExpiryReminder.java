/*
 * Exercises DataExpiryReminder, which decides for a given day whether to alert that map data or
 * school calendar data has expired or will expire. Expected due dates come from the database's map
 * release date and last school term end day, offset by values from Config, so the tests follow
 * whatever data bundle is installed. Each test resets the shared AppPersistentState before and
 * after. remind records the date of each alert there, and a record left by an earlier test could
 * change whether a later alert counts as due.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.app.AppPersistentState;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.db.DataExpiry;
import au.gov.pelvedex.transport.speedadviser.db.DataExpiryReminder;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;

import junit.framework.Assert;

/**
 * All four collaborators come from outside and are shared by every test method of the instance, so
 * each method brackets its work with state resets.
 */
public class TestDataExpiryReminder extends BaseTestCase {
    public final Context context;
    public final Config config;
    public final SpatialDatabase db;
    public final AppPersistentState appState;

    public TestDataExpiryReminder(Context context, Config config, SpatialDatabase db, AppPersistentState appState) {
        this.context = context;
        this.config = config;
        this.db = db;
        this.appState = appState;
    }

    /**
     * Only checks that construction succeeds against freshly reset state.
     */
    public void testInit() {
        appState.reset();

        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);
        Assert.assertNotNull(dataExpiryReminder);

        appState.reset();
    }

    public void testIsPeriodicReminderDue() {
        appState.reset();

        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);

        // should always be true if last date is null
        Assert.assertTrue(dataExpiryReminder.isPeriodicReminderDue(new DayOfYear(), null, 5));

        // should always be true if last date is long ago
        Assert.assertTrue(dataExpiryReminder.isPeriodicReminderDue(new DayOfYear(), DayOfYear.valueOf("01-01-1783"), 1));

        // some fixed date tests
        Assert.assertTrue(dataExpiryReminder.isPeriodicReminderDue(DayOfYear.valueOf("10-09-2011"), DayOfYear.valueOf("08-09-2011"), 2));
        // The last reminder on 08-09-2011 and today on 10-09-2011 are two days apart, so a period
        // of 2 or of 1 day has elapsed and the reminder is due; the period-2 case shows the
        // boundary is inclusive.
        Assert.assertTrue(dataExpiryReminder.isPeriodicReminderDue(DayOfYear.valueOf("10-09-2011"), DayOfYear.valueOf("08-09-2011"), 1));
        // A 3-day period has not elapsed after two days, so the reminder is not yet due.
        Assert.assertFalse(dataExpiryReminder.isPeriodicReminderDue(DayOfYear.valueOf("10-09-2011"), DayOfYear.valueOf("08-09-2011"), 3));


        appState.reset();
    }

    public void testIsMapDataHasExpiredAlertDue() {
        appState.reset();

        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);
        // The release date of the installed bundle anchors every expected alert date below.
        DayOfYear releaseDateOfCurrentMapDataBundle = db.getReleaseDate();

        int daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts = config.daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts();
        DayOfYear firstAlertDueDate = DayOfYear.addDays(releaseDateOfCurrentMapDataBundle, daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts);
        // The alert is due exactly on release date plus the configured offset, so the start day
        // itself counts as due.
        Assert.assertTrue(dataExpiryReminder.isMapDataHasExpiredAlertDue(firstAlertDueDate));

        // test one week before
        DayOfYear dayBeforeFirstAlertDueDate = DayOfYear.addDays(firstAlertDueDate, -7);
        // Logs both dates so that a failing boundary check shows which days were compared.
        MLog.i("*********", String.format("**** firstAlertDueDate=%s, dayBeforeFirstAlertDueDate=%s", firstAlertDueDate, dayBeforeFirstAlertDueDate));
        Assert.assertFalse(dataExpiryReminder.isMapDataHasExpiredAlertDue(dayBeforeFirstAlertDueDate));

        // test one week after
        DayOfYear dayAfterFirstAlertDueDate = DayOfYear.addDays(firstAlertDueDate, 7);
        Assert.assertTrue(dataExpiryReminder.isMapDataHasExpiredAlertDue(dayAfterFirstAlertDueDate));

        // Adds the offset a second time, giving release date plus twice the offset; alerts are
        // expected to keep firing that far past the start rather than stop.
        DayOfYear dayAfterEndOfAlphaBuild = DayOfYear.addDays(firstAlertDueDate, daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts);
        Assert.assertTrue(dataExpiryReminder.isMapDataHasExpiredAlertDue(dayAfterEndOfAlphaBuild));

        appState.reset();
    }

    public void testIsSchoolCalendarDataWillExpireAlertDue() {
        appState.reset();

        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);

        // the day after the last school term is due
        DayOfYear schoolLastTermEndDate = db.getSchoolLastTerm().getEndDay();
        // The alert is expected to be due from the day after the last term stored in the database
        // ends.
        Assert.assertTrue(dataExpiryReminder.isSchoolCalendarDataWillExpireAlertDue(DayOfYear.addDays(schoolLastTermEndDate, +1)));

        // the day before the last school term ends is not due
        Assert.assertFalse(dataExpiryReminder.isSchoolCalendarDataWillExpireAlertDue(DayOfYear.addDays(schoolLastTermEndDate, -1)));

        // handles change over to next year
        DayOfYear firstDayOfNextYear = new DayOfYear(1, 1, schoolLastTermEndDate.getYear() + 1);
        // 1 January of the year after the last term end must still count as due, so the check
        // crosses the year boundary.
        Assert.assertTrue(dataExpiryReminder.isSchoolCalendarDataWillExpireAlertDue(firstDayOfNextYear));

        appState.reset();
    }

    public void testIsSchoolCalendarHasExpiredAlertDue() {
        appState.reset();

        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);

        DayOfYear schoolLastTermEndDate = db.getSchoolLastTerm().getEndDay();

        // first day not covered
        DayOfYear firstDayOfNextYear = new DayOfYear(1, 1, schoolLastTermEndDate.getYear() + 1);
        // From 1 January of the following year the calendar data counts as expired.
        Assert.assertTrue(dataExpiryReminder.isSchoolCalendarDataHasExpiredAlertDue(firstDayOfNextYear));

        DayOfYear firstDayOfTwoYearsTo = new DayOfYear(1, 1, schoolLastTermEndDate.getYear() + 2);
        // Two years on must still be due, so the alert does not stop after the first uncovered
        // year.
        Assert.assertTrue(dataExpiryReminder.isSchoolCalendarDataHasExpiredAlertDue(firstDayOfTwoYearsTo));

        appState.reset();
    }

    public void testRemindMapDataHasExpired() {
        appState.reset();

        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);
        DayOfYear releaseDateOfCurrentMapDataBundle = db.getReleaseDate();

        int daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts = config.daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts();
        DayOfYear firstAlertDueDate = DayOfYear.addDays(releaseDateOfCurrentMapDataBundle, daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts);
        // remind returns which expiry it reports, and on the first due day that is
        // MAP_DATA_HAS_EXPIRED.
        Assert.assertEquals(DataExpiry.MAP_DATA_HAS_EXPIRED, dataExpiryReminder.remind(firstAlertDueDate, false));
        // remind also stores the alert day in the persistent state, in DayOfYear string form.
        Assert.assertEquals(appState.getLastMapDataHasExpiredAlert(), firstAlertDueDate.toString());

        // Clears the alert just recorded so the next call sees empty state.
        appState.reset();

        // test the day before
        DayOfYear dayBeforeFirstAlertDueDate = DayOfYear.addDays(firstAlertDueDate, -1);
        // One day before the start, remind reports no expiry.
        Assert.assertEquals(DataExpiry.NO_EXPIRY, dataExpiryReminder.remind(dayBeforeFirstAlertDueDate, false));

        appState.reset();
    }

    public void testRemindSchoolCalendarDataWillExpire() {
        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);

        // The reset comes after construction but before any remind call, which is the order the
        // state checks rely on.
        appState.reset();

        DayOfYear schoolLastTermEndDate = db.getSchoolLastTerm().getEndDay();
        DayOfYear dayAfterSchoolLastTermEndDate = DayOfYear.addDays(schoolLastTermEndDate, 1);


        // On the last term end day itself the will-expire alert is not returned; it starts on the
        // following day.
        Assert.assertFalse(DataExpiry.SCHOOL_CALENDAR_DATA_WILL_EXPIRE == dataExpiryReminder.remind(schoolLastTermEndDate, false));
        Assert.assertEquals(DataExpiry.SCHOOL_CALENDAR_DATA_WILL_EXPIRE, dataExpiryReminder.remind(dayAfterSchoolLastTermEndDate, false));

        // The recorded alert date is the day the alert fired, in DayOfYear text form.
        Assert.assertEquals(dayAfterSchoolLastTermEndDate.toString(), appState.getLastSchoolCalendarDataWillExpireAlert());

        appState.reset();
    }

    public void testRemindSchoolCalendarDataHasExpired() {
        DataExpiryReminder dataExpiryReminder = new DataExpiryReminder(context, config, db, appState);

        appState.reset();

        DayOfYear schoolLastTermEndDate = db.getSchoolLastTerm().getEndDay();
        DayOfYear firstDayOfNextYear = new DayOfYear(1, 1, schoolLastTermEndDate.getYear() + 1);

        Assert.assertEquals(DataExpiry.SCHOOL_CALENDAR_DATA_HAS_EXPIRED, dataExpiryReminder.remind(firstDayOfNextYear, false));
        // As with the other alerts, the firing day is stored in its string form.
        Assert.assertEquals(firstDayOfNextYear.toString(), appState.getLastSchoolCalendarDataHasExpiredAlert());

        appState.reset();

        // After the reset, the last term end day gives no has-expired result.
        Assert.assertFalse(DataExpiry.SCHOOL_CALENDAR_DATA_HAS_EXPIRED == dataExpiryReminder.remind(schoolLastTermEndDate, false));

        appState.reset();
    }
}
