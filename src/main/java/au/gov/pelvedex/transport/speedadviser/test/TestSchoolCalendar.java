/*
 * Checks the school calendar held by an injected SpatialDatabase: the bounds of the earliest and
 * latest school terms, which days count as public holidays, which days count as school days, and
 * from which day the calendar data is treated as expired. The expected dates are tied to the data
 * the database was loaded with, so changing that calendar data means updating these literals. Each
 * test only reads through the shared db field.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolTerm;

import junit.framework.Assert;

public class TestSchoolCalendar extends BaseTestCase {
	/**
	 * Supplied through the constructor, so every test in this class queries the same database
	 * instance.
	 */
	private final SpatialDatabase db;

	public TestSchoolCalendar(SpatialDatabase db) {
		this.db = db;
	}

	public void testGetSchoolFirstTerm() {
		SchoolTerm term = db.getSchoolFirstTerm();
		Assert.assertNotNull(term);
		DayOfYear startDay = term.getStartDay();
		DayOfYear endDay = term.getEndDay();
		// Dates are parsed from day-month-year strings, and assertEquals compares DayOfYear
		// values, so the first term must start on 28 January 2022 and end on 8 April 2022 exactly.
		Assert.assertEquals(DayOfYear.valueOf("28-01-2022"), startDay);
		Assert.assertEquals(DayOfYear.valueOf("08-04-2022"), endDay);
	}

	public void testGetSchoolLastTerm() {
		SchoolTerm term = db.getSchoolLastTerm();
		Assert.assertNotNull(term);
		DayOfYear startDay = term.getStartDay();
		DayOfYear endDay = term.getEndDay();
		Assert.assertEquals(DayOfYear.valueOf("13-10-2025"), startDay);
		Assert.assertEquals(DayOfYear.valueOf("19-12-2025"), endDay);
	}

	public void testChristmasDayIsPublicHoliday() {
		DayOfYear day = DayOfYear.valueOf("25-12-2024");
		Assert.assertTrue(db.isPublicHoliday(day));
	}

	public void testDayBeforeChristmasDayIsNotPublicHoliday() {
		DayOfYear day = DayOfYear.valueOf("24-12-2025");
		Assert.assertTrue(!db.isPublicHoliday(day));
	}

	public void testOrdinaryWeekendIsNotPublicHoliday() {
		DayOfYear sat = DayOfYear.valueOf("11-01-2025");
		DayOfYear sun = DayOfYear.valueOf("12-01-2025");
		Assert.assertFalse(db.isPublicHoliday(sat));
		Assert.assertFalse(db.isPublicHoliday(sun));
	}

	public void testFirstAndLastSchoolTerms() {
		SchoolTerm firstTerm = db.getSchoolFirstTerm();
		SchoolTerm lastTerm = db.getSchoolLastTerm();
		Assert.assertNotNull(firstTerm);
		Assert.assertNotNull(lastTerm);
		// The first two checks need each term's start to come before its end; the third needs the
		// first term to end before the last term begins.
		Assert.assertTrue(firstTerm.getStartDay().before(firstTerm.getEndDay()));
		Assert.assertTrue(lastTerm.getStartDay().before(lastTerm.getEndDay()));
		Assert.assertTrue(firstTerm.getEndDay().before(lastTerm.getStartDay()));
	}

	public void testDayIsAWeekdayInTerm() {
		SchoolTerm term = db.getSchoolFirstTerm();
		// The term's own start and end days both pass, so dayIsAWeekdayInTerm includes both
		// bounds.
		Assert.assertTrue(term.dayIsAWeekdayInTerm(term.getStartDay()));
		Assert.assertTrue(term.dayIsAWeekdayInTerm(DayOfYear.valueOf("14-02-2022")));
		Assert.assertTrue(term.dayIsAWeekdayInTerm(term.getEndDay()));
	}

	public void testFirstDayOfTermIsSchoolDay() {
		DayOfYear day = DayOfYear.valueOf("13-10-2025");
		Assert.assertNotNull(day);
		Assert.assertTrue(db.isSchoolDay(day));
	}

	public void testLastDayOfTermIsSchoolDay() {
		DayOfYear day = db.getSchoolFirstTerm().getEndDay();
		Assert.assertTrue(db.isSchoolDay(day));
	}

	public void testMiddleDayOfTermIsSchoolDay() {
		DayOfYear day = DayOfYear.valueOf("11-11-2025");
		Assert.assertNotNull(day);
		Assert.assertTrue(db.isSchoolDay(day));
	}

	public void testDayBeforeFirstDayOfTermIsNotSchoolDay() {
		DayOfYear day = DayOfYear.valueOf("30-01-2025");
		Assert.assertFalse(db.isSchoolDay(day));
	}

	public void testDayAfterLastDayOfTermIsNotSchoolDay() {
		DayOfYear day = DayOfYear.valueOf("13-04-2024");
		Assert.assertFalse(db.isSchoolDay(day));
	}

	public void testWeekendDuringTermIsNotSchoolDay() {
		// 1 February 2025 is a Saturday, and isSchoolDay must return false for it.
		DayOfYear day = DayOfYear.valueOf("01-02-2025");
		Assert.assertNotNull(day);
		Assert.assertFalse(db.isSchoolDay(day));
	}

	public void testSchoolCalendarDataExpiry() {
		DayOfYear beforeEndOfLastTerm = DayOfYear.valueOf("18-12-2025");
		DayOfYear endOfLastTerm = DayOfYear.valueOf("19-12-2025");
		DayOfYear afterEndOfLastTerm = DayOfYear.valueOf("20-12-2025");
		// The last term ends on 19-12-2025, and the data counts as expired only from the next day
		// on, so the end day itself still yields false.
		Assert.assertFalse(db.hasSchoolCalendarDataExpiredBy(beforeEndOfLastTerm));
		Assert.assertFalse(db.hasSchoolCalendarDataExpiredBy(endOfLastTerm));
		Assert.assertTrue(db.hasSchoolCalendarDataExpiredBy(afterEndOfLastTerm));
	}
}
