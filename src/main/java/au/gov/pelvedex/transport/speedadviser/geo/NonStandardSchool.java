/*
 * Describes a school whose zones keep their own times: an id, a name, the ids of its school zones
 * and the daily periods when those zones operate. Both sets are wrapped read-only at construction.
 * The wrappers are views, so later changes to the caller's original sets still show through them.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class NonStandardSchool {

	private final int id;
	
	private final Set<Long>									zoneIds;
	
	private final String									schoolName;
	
	private final Set<SchoolZonePeriodOfOperation>	operatingTimePeriods;
	
	public NonStandardSchool(int id, Set<Long> zoneIds, String schoolName, Set<SchoolZonePeriodOfOperation> operatingTimePeriods) {
		this.id = id;
		this.zoneIds = Collections.unmodifiableSet(zoneIds);
		this.schoolName = schoolName;
		this.operatingTimePeriods = Collections.unmodifiableSet(operatingTimePeriods);
	}
	
	public int getId() {
		return id;
	}
	
	public Set<Long> getZoneIds() {
		return zoneIds;
	}
	
	public String getSchoolName() {
		return schoolName;
	}
	
	public Set<SchoolZonePeriodOfOperation> getOperatingTimePeriods() {
		return operatingTimePeriods;
	}
	
	@Override
	public String toString() {
		// Begins with Object's toString, which gives the class name and hash code, and then
		// appends the fields.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" id=" + id);
		sb.append(",name=" + schoolName);
		sb.append(",zoneIds=[");
		// Each entry is followed by a comma, including the last one, for example "zoneIds=[3,7,]".
		for (Iterator<Long> i = zoneIds.iterator(); i.hasNext();) {
			Long zoneId = i.next();
			sb.append(zoneId + ",");
		}
		sb.append("],operatingTimePeriods=[");
		for (Iterator<SchoolZonePeriodOfOperation> i = operatingTimePeriods.iterator(); i.hasNext();) {
			SchoolZonePeriodOfOperation opTime = i.next();
			sb.append(opTime + ",");
		}
		sb.append("]");
		return sb.toString();
	}
}
