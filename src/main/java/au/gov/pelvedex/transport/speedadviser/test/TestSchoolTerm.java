/*
 * Exercises SchoolTerm on its own, without a database. The tests cover construction from a start
 * and end DayOfYear, the getters, and the weekday-in-term check on days inside, before and after
 * the term. They also cover ordering by start day through compareTo and Collections.sort, and
 * toString. Every test builds a fresh term spanning 08-01-2014 to 01-03-2014 via createSchoolTerm,
 * so the tests share only the two static day constants.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolTerm;

import java.util.Collections;
import java.util.LinkedList;

import junit.framework.Assert;

public class TestSchoolTerm extends BaseTestCase {
	/**
	 * Bounds for the fixture term; the dates in the tests below are chosen relative to these, so
	 * changing them shifts which dates fall inside.
	 */
	private static final DayOfYear START_DAY = DayOfYear
			.valueOf("08-01-2014");
	private static final DayOfYear END_DAY = DayOfYear
			.valueOf("01-03-2014");

	public void testConstructor() {
		SchoolTerm term = createSchoolTerm();
		Assert.assertNotNull(term);
	}

	public void testGetStartDayEndDay() {
		SchoolTerm term = createSchoolTerm();
		DayOfYear startDay = term.getStartDay();
		DayOfYear endDay = term.getEndDay();
		Assert.assertEquals(START_DAY, startDay);
		Assert.assertEquals(END_DAY, endDay);
	}

	public void testWeekdayInTermIsWeekdayInTerm() {
		SchoolTerm term = createSchoolTerm();
		// 9 January 2014 is a Thursday inside the term.
		Assert.assertTrue(term.dayIsAWeekdayInTerm(DayOfYear
				.valueOf("09-01-2014")));
	}

	public void testWeekendInTermIsNotWeekdayInTerm() {
		SchoolTerm term = createSchoolTerm();
		// 11 January 2014 is a Saturday inside the term, so lying within the bounds is not enough
		// on its own.
		Assert.assertFalse(term.dayIsAWeekdayInTerm(DayOfYear
				.valueOf("11-01-2014")));
	}

	public void testWeekendBeforeTermisNotWeekdayInTerm() {
		SchoolTerm term = createSchoolTerm();
		// 4 January 2014 is a Saturday before START_DAY, and the 3 January case below is a Friday,
		// so both the weekend and the weekday case are covered before the term.
		Assert.assertFalse(term.dayIsAWeekdayInTerm(DayOfYear
				.valueOf("04-01-2014")));
	}

	public void testWeekdayBeforeTermIsNotWeekdayInTerm() {
		SchoolTerm term = createSchoolTerm();
		Assert.assertFalse(term.dayIsAWeekdayInTerm(DayOfYear
				.valueOf("03-01-2014")));
	}

	public void testWeekdayAfterTermIsNotWeekdayInTerm() {
		SchoolTerm term = createSchoolTerm();
		// 2 April 2014 is a Wednesday after END_DAY; 5 April in the next test is a Saturday.
		Assert.assertFalse(term.dayIsAWeekdayInTerm(DayOfYear
				.valueOf("02-04-2014")));
	}

	public void testWeekendAfterTermIsNotWeekdayInTerm() {
		SchoolTerm term = createSchoolTerm();
		Assert.assertFalse(term.dayIsAWeekdayInTerm(DayOfYear
				.valueOf("05-04-2014")));
	}

	public void testCompareToSameIsZero() {
		SchoolTerm term1 = createSchoolTerm();
		DayOfYear startDay = DayOfYear.valueOf("08-01-2014");
		DayOfYear endDay = DayOfYear.valueOf("01-03-2014");
		SchoolTerm term2 = new SchoolTerm(startDay, endDay);
		Assert.assertEquals(0, term1.compareTo(term2));
	}

	public void testCompareToBeforeIsNegative() {
		SchoolTerm term1 = createSchoolTerm();
		DayOfYear startDay2 = DayOfYear.valueOf("07-01-2014");
		DayOfYear endDay2 = DayOfYear.valueOf("01-03-2014");
		SchoolTerm term2 = new SchoolTerm(startDay2, endDay2);
		// term2 starts one day earlier with the same end day, so term1 compares greater: the sign
		// follows the start days.
		Assert.assertTrue(term1.compareTo(term2) > 0);
	}

	public void testCompareToAfterIsPositive() {
		SchoolTerm term1 = createSchoolTerm();
		DayOfYear startDay2 = DayOfYear.valueOf("09-01-2014");
		DayOfYear endDay2 = DayOfYear.valueOf("01-03-2014");
		SchoolTerm term2 = new SchoolTerm(startDay2, endDay2);
		// term2 starts one day later, so term1 compares as less than it.
		Assert.assertTrue(term1.compareTo(term2) < 0);
	}

	/**
	 * Suppresses the unchecked warning raised by sorting the raw LinkedList.
	 */
	@SuppressWarnings("unchecked")
	public void testSortInIncreasingOrderByStartDay() {
		SchoolTerm term1 = createSchoolTerm();
		SchoolTerm term2 = new SchoolTerm(
				DayOfYear.valueOf("04-06-2014"),
				DayOfYear.valueOf("01-09-2014"));
		SchoolTerm term3 = new SchoolTerm(
				DayOfYear.valueOf("13-09-2014"),
				DayOfYear.valueOf("27-10-2014"));
		SchoolTerm term4 = new SchoolTerm(
				DayOfYear.valueOf("03-11-2014"),
				DayOfYear.valueOf("20-12-2014"));
		LinkedList list = new LinkedList();
		// The terms are added out of order (4, 1, 2, 3), so the assertions pass only if sorting by
		// compareTo moves each term to its start-day position.
		list.add(term4);
		list.add(term1);
		list.add(term2);
		list.add(term3);
		Collections.sort(list);
		Assert.assertEquals(list.get(0), term1);
		Assert.assertEquals(list.get(1), term2);
		Assert.assertEquals(list.get(2), term3);
		Assert.assertEquals(list.get(3), term4);
	}

	public void testToString() {
		SchoolTerm term = createSchoolTerm();
		// Checks only that some text is produced, not its format.
		Assert.assertNotNull(term.toString());
	}

	private SchoolTerm createSchoolTerm() {
		return new SchoolTerm(START_DAY, END_DAY);
	}
}
