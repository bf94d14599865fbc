/*
 * Holds the speed rule for one direction of a zone: a default limit, a conditional limit and a
 * zone type, all fixed at construction; SpeedZone keeps one of these for each direction.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

public class UnilateralSpeedRestriction {
	private final int defaultSpeedLimit;
	/**
	 * Nothing here chooses between this and the default limit; both are only stored and returned.
	 */
	private final int conditionalSpeedLimit;
	private final SpeedZoneType speedZoneType;

	public UnilateralSpeedRestriction(int defaultSpeedLimit, int conditionalSpeedLimit, SpeedZoneType speedZoneType) {
		this.defaultSpeedLimit = defaultSpeedLimit;
		this.conditionalSpeedLimit = conditionalSpeedLimit;
		this.speedZoneType = speedZoneType;
	}
	
	public int getDefaultSpeedLimit() {
		return defaultSpeedLimit;
	}
	
	public int getConditionalSpeedLimit() {
		return conditionalSpeedLimit;
	}
	
	public SpeedZoneType getSpeedZoneType() {
		return speedZoneType;
	}
	
	/**
	 * Each is* method tests the stored type by identity against one constant, so a null type makes
	 * all of them false.
	 */
	public boolean isNormalZone() {
		return speedZoneType == SpeedZoneType.NORMAL;
	}
	
	public boolean isSchoolZone() {
		return speedZoneType == SpeedZoneType.SCHOOL;
	}
	
	public boolean isHeavyVehicleZone() {
		return speedZoneType == SpeedZoneType.HEAVY_VEHICLE;
	}
	
	public boolean isVariableZone() {
		return speedZoneType == SpeedZoneType.VARIABLE;
	}
	
	public boolean isPedestrianZone() {
		return speedZoneType == SpeedZoneType.PEDESTRIAN;
	}
	
	public boolean isWinterZone() {
		return speedZoneType == SpeedZoneType.WINTER;
	}

	@Override
	public String toString() {
		return String.format("[speed=%d,condspeed=%d,zoneType=%s]", defaultSpeedLimit, conditionalSpeedLimit, speedZoneType);
	}
}
