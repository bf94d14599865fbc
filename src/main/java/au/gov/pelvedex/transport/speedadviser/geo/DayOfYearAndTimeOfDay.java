/*
 * Combines a DayOfYear and a TimeOfDay into one point in time. Its text form joins the two parts'
 * own text with "@", and valueOf splits on that sign to parse it back. Converting to a calendar
 * starts from the date's midnight and copies only the hour and minute from the time.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayOfYearAndTimeOfDay {

	private final DayOfYear	dayOfYear;
	
	private final TimeOfDay timeOfDay;
	
	/**
	 * No-arg constructor sets this date/time to now.
	 */
	public DayOfYearAndTimeOfDay() {
		dayOfYear = new DayOfYear();
		timeOfDay = new TimeOfDay();
	}
	
	public DayOfYearAndTimeOfDay(DayOfYear dayOfYear, TimeOfDay timeOfDay) {
		this.dayOfYear = dayOfYear;
		this.timeOfDay = timeOfDay;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if (obj != null && obj instanceof DayOfYearAndTimeOfDay) {
			DayOfYearAndTimeOfDay dt = (DayOfYearAndTimeOfDay)obj;
			boolean datesAreEqual = dayOfYear.equals(dt.getDayOfYear());
			boolean timesAreEqual = timeOfDay.equals(dt.getTimeOfDay());
			eq = datesAreEqual && timesAreEqual;
		}
		return eq;
	}
	
	public DayOfYear getDayOfYear() {
		return dayOfYear;
	}
	
	public TimeOfDay getTimeOfDay() {
		return timeOfDay;
	}
	
	@Override
	public int hashCode() {
		// The hash adds the two parts' hashes; it stays consistent with equals, which requires
		// both parts to be equal.
		return dayOfYear.hashCode() + timeOfDay.hashCode();
	}
	
	@Override
	public String toString() {
		return String.format("%s@%s", dayOfYear, timeOfDay);
	}
	
	public static DayOfYearAndTimeOfDay valueOf(String dayOfYearAndTimeOfDay) {
		// The input is trimmed first. Without an "@" there is only one field, and reading
		// fields[1] throws.
		final String[] fields = dayOfYearAndTimeOfDay.trim().split("@");
		final DayOfYear doy = DayOfYear.valueOf(fields[0]);
		final TimeOfDay tod = TimeOfDay.valueOf(fields[1]);
		return new DayOfYearAndTimeOfDay(doy, tod);
	}
	
	public static GregorianCalendar toGregorianCalendar(DayOfYearAndTimeOfDay doyAndTod) {
		GregorianCalendar gcDoy = DayOfYear.toGregorianCalendar(doyAndTod.getDayOfYear());
		GregorianCalendar gcTod = TimeOfDay.toGregorianCalendar(doyAndTod.getTimeOfDay());
		// Seconds and milliseconds are forced to zero, so the result has minute precision.
		gcDoy.set(Calendar.HOUR_OF_DAY, gcTod.get(Calendar.HOUR_OF_DAY));
		gcDoy.set(Calendar.MINUTE, gcTod.get(Calendar.MINUTE));
		gcDoy.set(Calendar.SECOND, 0);
		gcDoy.set(Calendar.MILLISECOND, 0);
		return gcDoy;
	}
	
	public static Date toDate(DayOfYearAndTimeOfDay doyAndTod) {
		return toGregorianCalendar(doyAndTod).getTime();
	}
}
