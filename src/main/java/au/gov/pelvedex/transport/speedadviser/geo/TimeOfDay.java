/*
 * Represents a time of day as an hour and minute with no date, given directly, parsed from
 * "hour:minute" text or read from a calendar. Ordering compares minute counts since midnight, and
 * toGregorianCalendar and toDate place the time on today's date taken from DayOfYear.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeOfDay {
	/*
	 * Properties
	 */
	private final int hour;
	private final int minute;
	
	public TimeOfDay(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
	
	public TimeOfDay() {
		this(new GregorianCalendar());
	}
	
	public TimeOfDay(GregorianCalendar cal) {
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
	}
	
	public int getHour() {
		return hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	/**
	 * Minutes since midnight, e.g. 07:30 gives 7*60+30 = 450; hour and minute are not
	 * range-checked.
	 */
	public int toMinutes() {
		return (hour * 60) + minute;
	}
	
	public boolean before(TimeOfDay what) {
		return this.toMinutes() < what.toMinutes();
	}
	
	public boolean beforeOrEqual(TimeOfDay what) {
		return this.before(what) || this.equals(what);
	}
	
	public boolean after(TimeOfDay what) {
		return this.toMinutes() > what.toMinutes();
	}
	
	public boolean afterOrEqual(TimeOfDay what) {
		return this.after(what) || this.equals(what);
	}
	
	@Override
	public boolean equals(Object rhs) {
		if (rhs == null || !(rhs instanceof TimeOfDay)) { return false; }
		TimeOfDay rhsTimeOfDay = (TimeOfDay)rhs;
		return (this.hour == rhsTimeOfDay.getHour() && this.minute == rhsTimeOfDay.getMinute());
	}
	
	@Override
	public int hashCode() {
		return (hour * 27) + minute;
	}
	
	public static TimeOfDay valueOf(String s) {
		// Trims, then splits on ':', e.g. " 08:15 " gives 8 and 15; text without a colon throws
		// ArrayIndexOutOfBoundsException at tokens[1], and non-digits throw NumberFormatException.
		String[] tokens = s.trim().split(":");
		int hour = Integer.parseInt(tokens[0]);
		int minute = Integer.parseInt(tokens[1]);
		return new TimeOfDay(hour, minute);
	}
	
	@Override
	public String toString() {
		return String.format("%02d:%02d", hour, minute);
	}
	
	public static GregorianCalendar toGregorianCalendar(TimeOfDay timeOfDay) {
		GregorianCalendar todayGregorianCalendar = new GregorianCalendar();
		DayOfYear todayDayOfYear = new DayOfYear();
		todayGregorianCalendar.set(todayDayOfYear.getYear(), todayDayOfYear.getMonth() - 1, todayDayOfYear.getDay(), 
									timeOfDay.getHour(), timeOfDay.getMinute(), 0);
		// set() keeps the milliseconds of the current instant, so they are zeroed to make
		// conversions of the same time give equal Dates.
		todayGregorianCalendar.set(Calendar.MILLISECOND, 0);
		return todayGregorianCalendar;
	}
	
	public static Date toDate(TimeOfDay timeOfDay) {
		return toGregorianCalendar(timeOfDay).getTime();
	}
}
