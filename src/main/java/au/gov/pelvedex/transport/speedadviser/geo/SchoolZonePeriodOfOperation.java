/*
 * Holds a daily operating window from a start time to an end time. isOperatingAtTime compares
 * minute counts with both ends included, so a window whose start comes after its end matches no
 * time at all.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

public class SchoolZonePeriodOfOperation {

	private final TimeOfDay startTime;
	
	private final TimeOfDay endTime;
	
	public SchoolZonePeriodOfOperation(TimeOfDay startTime, TimeOfDay endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public boolean isOperatingAtTime(TimeOfDay tod) {
		return startTime.toMinutes() <= tod.toMinutes() && tod.toMinutes() <= endTime.toMinutes();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" " + startTime + "-" + endTime);
		return sb.toString();
	}
}
