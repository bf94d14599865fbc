/*
 * Represents a calendar date as day, month (1 to 12) and year. It compares, offsets and converts
 * dates by building a GregorianCalendar at local midnight for each one. Text uses the form
 * dd-mm-yyyy: validValue checks a string, valueOf parses one and toString writes one.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayOfYear {

	private static final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
	
	private static final long SECONDS_PER_DAY = 24 * 60 * 60;
	
	private static final String TAG = DayOfYear.class.getSimpleName();
	
	public static boolean validValue(String val) {
		boolean valid = false;
		if (val != null) {
			// Fields are day, month and year in that order. A field that fails to parse stays 0
			// and so fails the range check. The day is checked against 1 to 31 whatever the month.
			String[] fields = val.split("-");
			if (fields != null && fields.length == 3) {
				int day = 0;
				try {
					day = Integer.parseInt(fields[0]);
				} catch (NumberFormatException e) {
				}
				
				int month = 0;
				try {
					month = Integer.parseInt(fields[1]);
				} catch (NumberFormatException e) {
				}
				
				int year = 0;
				try {
					year = Integer.parseInt(fields[2]);
				} catch (NumberFormatException e) {
				}

				if (day >= 1 && day <= 31 && month >= 1 && month <= 12 && year > 0) {
					valid = true;
				}
			}
		}
		
		return valid;
	}
	
	private final int day;
	
	private final int month;
	
	private final int year;
	
	public DayOfYear() {
		this(new GregorianCalendar());
	}
	
	public DayOfYear(GregorianCalendar gc) {
		day = gc.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, so January is stored as 1; toGregorianCalendar
		// subtracts the 1 again.
		month = gc.get(Calendar.MONTH) + 1;
		year = gc.get(Calendar.YEAR);
	}
	
	public DayOfYear(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}
	
	public boolean after(DayOfYear doy) {
		return toGregorianCalendar(this).after(toGregorianCalendar(doy));
	}
	
	public boolean afterOrEqual(DayOfYear doy) {
		return after(doy) || equals(doy);
	}
	
	public boolean before(DayOfYear doy) {
		return toGregorianCalendar(this).before(toGregorianCalendar(doy));
	}
	
	public boolean beforeOrEqual(DayOfYear doy) {
		return before(doy) || equals(doy);
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if (obj != null && obj instanceof DayOfYear) {
			DayOfYear doy = (DayOfYear)obj;
			eq = doy.day == day && doy.month == month && doy.year == year;
		}
		return eq;
	}
	
	public int getDay() {
		return day;
	}
	
	public int getMonth() {
		return month;
	}
	
	public int getYear() {
		return year;
	}
	
	@Override
	public int hashCode() {
		// Built from the same three fields that equals compares, so equal dates always hash alike.
		return 27 * day + 13 * month + year;
	}
	
	public boolean isWeekday() {
		GregorianCalendar gc = toGregorianCalendar(this);
		int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
		
		return !(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY);
	}
	
	public int daysSince(DayOfYear doy) {
		int days = 0;
		// The result is positive when this date is later. Example: 10-01-2020 since 01-01-2020 is
		// 9.
		if (equals(doy)) {
			days = 0;
		} else {
			GregorianCalendar gc = toGregorianCalendar(doy);
			long ms = toGregorianCalendar(this).getTimeInMillis() - gc.getTimeInMillis();
			// Rounded, since a day across a daylight saving change is an hour short or long.
			days = (int)Math.round(((double)ms / (double)MILLISECONDS_PER_DAY));
		}
		
		return days;
	}
	
	public static DayOfYear addDays(DayOfYear doy, int days) {
		GregorianCalendar gc = toGregorianCalendar(doy);
		// The calendar rolls over months and years. Example: 30-12-2020 plus 3 gives 02-01-2021.
		gc.add(Calendar.DAY_OF_MONTH, days);
		return new DayOfYear(gc);
	}
	
	public static GregorianCalendar toGregorianCalendar(DayOfYear doy) {
		// The calendar is in the default time zone. Milliseconds are zeroed separately because the
		// six-argument set leaves MILLISECOND at the current time's value.
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(doy.getYear(), doy.getMonth() - 1, doy.getDay(), 0, 0, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc;
	}
	
	public static Date toDate(DayOfYear doy) {
		return toGregorianCalendar(doy).getTime();
	}

	public static DayOfYear referenceDate() {
		return DayOfYear.valueOf("01-01-1970");
	}
	
	public static DayOfYear valueOf(String dateOfYear) {
		// Nothing is validated here: a string without three dash-separated numbers throws.
		// validValue can check the string first.
		final String[] fields = dateOfYear.split("-");
		final int day = Integer.parseInt(fields[0]);
		final int month = Integer.parseInt(fields[1]);
		final int year = Integer.parseInt(fields[2]);
		return new DayOfYear(day, month, year);
	}
	
	@Override
	public String toString() {
		// Example: day 5, month 3, year 2021 gives "05-03-2021", which valueOf parses back into an
		// equal date.
		return String.format("%02d-%02d-%04d", day, month, year);
	}
}
