/*
 * Checks how school zone operating periods match a time of day, both for one period through
 * isOperatingAtTime and for a set of periods through the database's isTimeInTimePeriods. The cases
 * pin down that both ends of a period are included, that matching works at one-minute steps, and
 * that a time falling between two periods matches neither. The database is injected through the
 * constructor, and isTimeInTimePeriods is the only method called on it.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolZonePeriodOfOperation;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

public class TestSchoolZonePeriodOfOperation extends BaseTestCase {
	private final SpatialDatabase db;

	public TestSchoolZonePeriodOfOperation(SpatialDatabase db) {
		this.db = db;
	}

	public void testInitFromTimeOfDay() {
		TimeOfDay from = TimeOfDay.valueOf("09:00");
		TimeOfDay to = TimeOfDay.valueOf("10:00");
		// Periods are built from two TimeOfDay values parsed from hour:minute strings.
		SchoolZonePeriodOfOperation period = new SchoolZonePeriodOfOperation(
				from, to);
		Assert.assertNotNull(period);
	}

	public void testIsOperatingInSingletonPeriod() {
		TimeOfDay periodStart = TimeOfDay.valueOf("09:15");
		TimeOfDay periodEnd = TimeOfDay.valueOf("10:50");
		SchoolZonePeriodOfOperation period = new SchoolZonePeriodOfOperation(
				periodStart, periodEnd);
		Set<SchoolZonePeriodOfOperation> listOfPeriods = new HashSet<SchoolZonePeriodOfOperation>();
		listOfPeriods.add(period);

		// Both the start and the end time match, so the period is closed at both ends.
		Assert.assertTrue(db.isTimeInTimePeriods(periodStart, listOfPeriods));
		Assert.assertTrue(db.isTimeInTimePeriods(periodEnd, listOfPeriods));

		TimeOfDay timeInPeriod = TimeOfDay.valueOf("09:40");
		Assert.assertTrue(db.isTimeInTimePeriods(timeInPeriod, listOfPeriods));

		TimeOfDay timeBeforePeriod = TimeOfDay.valueOf("08:00");
		// 08:00 and 11:00 lie on either side of 09:15–10:50.
		Assert.assertFalse(db.isTimeInTimePeriods(timeBeforePeriod, listOfPeriods));

		TimeOfDay timeAfterPeriod = TimeOfDay.valueOf("11:00");
		Assert.assertFalse(db.isTimeInTimePeriods(timeAfterPeriod, listOfPeriods));
	}

	public void testIsOperatingInMultiplePeriods() {
		// First range
		TimeOfDay first1 = TimeOfDay.valueOf("08:00");
		TimeOfDay first2 = TimeOfDay.valueOf("09:30");
		SchoolZonePeriodOfOperation period1 = new SchoolZonePeriodOfOperation(
				first1, first2);
		// Second range
		TimeOfDay second1 = TimeOfDay.valueOf("14:30");
		TimeOfDay second2 = TimeOfDay.valueOf("15:00");
		SchoolZonePeriodOfOperation period2 = new SchoolZonePeriodOfOperation(
				second1, second2);
		// Combine ranges
		Set<SchoolZonePeriodOfOperation> listOfPeriods = new HashSet<SchoolZonePeriodOfOperation>();
		// Two separate periods go into one set, and the asserts below show that a time matches
		// when either period contains it.
		listOfPeriods.add(period1);
		listOfPeriods.add(period2);
		// Tests
		Assert.assertTrue(db.isTimeInTimePeriods(first1, listOfPeriods));
		Assert.assertTrue(db.isTimeInTimePeriods(first2, listOfPeriods));
		Assert.assertTrue(db.isTimeInTimePeriods(second1, listOfPeriods));
		Assert.assertTrue(db.isTimeInTimePeriods(second2, listOfPeriods));

		// One minute inside an edge of each period still matches.
		Assert.assertTrue(db.isTimeInTimePeriods(TimeOfDay.valueOf("09:29"),
				listOfPeriods));
		Assert.assertTrue(db.isTimeInTimePeriods(TimeOfDay.valueOf("14:31"),
				listOfPeriods));

		Assert.assertFalse(db.isTimeInTimePeriods(TimeOfDay.valueOf("07:00"),
				listOfPeriods));
		Assert.assertFalse(db.isTimeInTimePeriods(TimeOfDay.valueOf("16:00"),
				listOfPeriods));
		// 12:00 falls in the gap between 09:30 and 14:30, so it matches neither period.
		Assert.assertFalse(db.isTimeInTimePeriods(TimeOfDay.valueOf("12:00"),
				listOfPeriods));
	}

	public void testIsOperatingAtTime() {
		TimeOfDay from = TimeOfDay.valueOf("08:00");
		TimeOfDay to = TimeOfDay.valueOf("09:30");
		SchoolZonePeriodOfOperation period = new SchoolZonePeriodOfOperation(
				from, to);
		// Traces the edges at minute steps: 07:59 is one minute early and 09:31 one minute late,
		// both outside, while 08:00 and 09:30 themselves are inside.
		Assert.assertFalse(period.isOperatingAtTime(TimeOfDay.valueOf("07:59")));
		Assert.assertTrue(period.isOperatingAtTime(TimeOfDay.valueOf("08:00")));
		Assert.assertTrue(period.isOperatingAtTime(TimeOfDay.valueOf("08:01")));
		Assert.assertTrue(period.isOperatingAtTime(TimeOfDay.valueOf("09:30")));
		Assert.assertFalse(period.isOperatingAtTime(TimeOfDay.valueOf("09:31")));
	}
}
