/*
 * Spans a school term from a start day to an end day, both included. dayIsAWeekdayInTerm is true
 * only for a Monday to Friday inside that span. compareTo orders terms by start day alone, so two
 * terms with the same start compare equal whatever their end days.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

public class SchoolTerm implements Comparable<SchoolTerm> {

	private static final String TAG = SchoolTerm.class.getSimpleName();
	
	private final DayOfYear startDay;
	
	private final DayOfYear endDay;
	
	public SchoolTerm(DayOfYear startDay, DayOfYear endDay) {
		this.startDay = startDay;
		this.endDay = endDay;
	}
	
	public DayOfYear getStartDay() {
		return startDay;
	}
	
	public DayOfYear getEndDay() {
		return endDay;
	}
	
	public boolean dayIsAWeekdayInTerm(DayOfYear doy) {
		boolean onOrAfterStartDate = doy.equals(startDay) || doy.after(startDay);
		boolean onOrBeforeEndDate = doy.equals(endDay) || doy.before(endDay);
		return doy.isWeekday() && onOrAfterStartDate && onOrBeforeEndDate;
	}
	
	@Override
	public String toString() {
		return startDay + " to " + endDay;
	}

	@Override
	public int compareTo(SchoolTerm that) {
		int cmp = 0;
		DayOfYear thatStartDay = that.getStartDay();
		if (startDay.before(thatStartDay))
			cmp = -1;
		else if (startDay.after(thatStartDay))
			cmp = 1;
		else
			cmp = 0;
		return cmp;
	}
}
