/*
 * Holds one speed zone as an immutable value: an id and name, the junction ids at its two ends,
 * its polyline geometry, flags for mobile speed cameras and level crossings, and one
 * UnilateralSpeedRestriction for each travel direction. Zone-type queries take a direction and
 * read the forward restriction for FORWARD and the backward one for any other value, so the
 * restriction they pick must be non-null. The boolean helpers turn true into FORWARD and false
 * into BACKWARD and go through isZoneType. Every field is final and set once in the constructor,
 * which checks nothing.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

import au.gov.pelvedex.transport.speedadviser.match.geom.Polyline;

public class SpeedZone {
	@SuppressWarnings({"UnusedDeclaration"})
	private static final String TAG = SpeedZone.class.getSimpleName();
	
	/*
	 * Properties
	 */
	private final long zoneId;
	private final String zoneName;
	/**
	 * Stored and printed as given; getZoneType and isZoneType take their direction as an argument
	 * and never read this field.
	 */
	private final TravelDirection direction;
	private final long fromJunctionId;
	private final long toJunctionId;
	private final UnilateralSpeedRestriction forwardSpeedRestriction;
	private final UnilateralSpeedRestriction backwardSpeedRestriction;
	private final boolean isMobileSpeedCameraZone;
	private final boolean hasLevelCrossing;
	private final Polyline polyline;
	
	
	public SpeedZone(	long zoneId,
						String zoneName,
						TravelDirection direction,
						long fromJunctionId,
						long toJunctionId,
						UnilateralSpeedRestriction forwardSpeedRestriction,
						UnilateralSpeedRestriction backwardSpeedRestriction,
						boolean isMobileSpeedCameraZone,
						boolean hasLevelCrossing,
						Polyline polyline) {

		this.zoneId = zoneId;
		this.zoneName = zoneName;
		this.direction = direction;
		this.fromJunctionId = fromJunctionId;
		this.toJunctionId = toJunctionId;
		this.forwardSpeedRestriction = forwardSpeedRestriction;
		this.backwardSpeedRestriction = backwardSpeedRestriction;
		this.isMobileSpeedCameraZone = isMobileSpeedCameraZone;
		this.hasLevelCrossing = hasLevelCrossing;
		this.polyline = polyline;
	}

	public UnilateralSpeedRestriction getBackwardSpeedRestriction() {
		return backwardSpeedRestriction;
	}
	
	public Polyline getPolyline() {
		return polyline;
	}

	public TravelDirection getDirection() {
		return direction;
	}

	public UnilateralSpeedRestriction getForwardSpeedRestriction() {
		return forwardSpeedRestriction;
	}

	public long getFromJunctionId() {
		return fromJunctionId;
	}
	
	public long getToJunctionId() {
		return toJunctionId;
	}
	
	public long getZoneId() {
		return zoneId;
	}
	
	public String getZoneName() {
		return zoneName;
	}
	
	/**
	 * Picks the restriction by direction: FORWARD reads the forward one, while BACKWARD, BOTH,
	 * NEITHER and even null fail the == test and fall through to the backward one.
	 */
	public SpeedZoneType getZoneType(TravelDirection travelDirection) {
		if (travelDirection == TravelDirection.FORWARD) {
			return forwardSpeedRestriction.getSpeedZoneType();
		} 

		return backwardSpeedRestriction.getSpeedZoneType();
	}
	
	/**
	 * Enum constants compare by identity; the restriction is chosen exactly as in getZoneType.
	 */
	public boolean isZoneType(SpeedZoneType zoneType, TravelDirection travelDirection) {
		if (travelDirection == TravelDirection.FORWARD) {
			return forwardSpeedRestriction.getSpeedZoneType() == zoneType;
		} 

		return backwardSpeedRestriction.getSpeedZoneType() == zoneType;
	}
	
	/**
	 * true maps to FORWARD and false to BACKWARD, and each helper below uses the same mapping,
	 * e.g. isSchoolZone(false) checks whether the backward restriction's type is SCHOOL.
	 */
	public boolean isNormalZone(boolean isForward) {
		return this.isZoneType(SpeedZoneType.NORMAL, isForward ? TravelDirection.FORWARD : TravelDirection.BACKWARD);
	}
	
	public boolean isSchoolZone(boolean isForward) {
		return this.isZoneType(SpeedZoneType.SCHOOL, isForward ? TravelDirection.FORWARD : TravelDirection.BACKWARD);
	}
	
	public boolean isHeavyVehicleZone(boolean isForward) {
		return this.isZoneType(SpeedZoneType.HEAVY_VEHICLE, isForward ? TravelDirection.FORWARD : TravelDirection.BACKWARD);
	}
	
	public boolean isPedestrianZone(boolean isForward) {
		return this.isZoneType(SpeedZoneType.PEDESTRIAN, isForward ? TravelDirection.FORWARD : TravelDirection.BACKWARD);
	}
	
	public boolean isVariableZone(boolean isForward) {
		return this.isZoneType(SpeedZoneType.VARIABLE, isForward ? TravelDirection.FORWARD : TravelDirection.BACKWARD);
	}
	
	public boolean isWinterZone(boolean isForward) {
		return this.isZoneType(SpeedZoneType.WINTER, isForward ? TravelDirection.FORWARD : TravelDirection.BACKWARD);
	}

	public boolean isMobileSpeedCameraZone() {
		return isMobileSpeedCameraZone;
	}

	public boolean hasLevelCrossing() {
		return hasLevelCrossing;
	}

	public void logCoords() {
		polyline.logCoords();
	}
	
	@Override
	public String toString() {
		// Prints only the polyline's vertex count, not its coordinates, to keep the string short;
		// logCoords is the way to see the coordinates, and both need a non-null polyline.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append("zoneId="+zoneId);
		sb.append(",zoneName="+zoneName);
		sb.append(",direction="+direction);
		sb.append(",fromJunctionId="+fromJunctionId);
		sb.append(",toJunctionId="+toJunctionId);
		sb.append(",forwardSR="+forwardSpeedRestriction);
		sb.append(",backwardSR="+backwardSpeedRestriction);
		sb.append(",isMobileSpeedCameraZone="+isMobileSpeedCameraZone);
		sb.append(",hasLevelCrossing="+hasLevelCrossing);
		sb.append(",vertexCount="+polyline.vertexCount());
		sb.append("]");
		return sb.toString();
	}
}
