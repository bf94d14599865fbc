package au.gov.pelvedex.transport.speedadviser.db;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;

/**
 * The result of looking into the future.
 */
public class LookAheadResult {

	final SpeedZone speedZone;
	final TravelDirection direction;
	final double distanceInMeters;

	public LookAheadResult(SpeedZone speedZone, TravelDirection direction, double distanceInMeters) {
		this.speedZone = speedZone;
		this.direction = direction;
		this.distanceInMeters = distanceInMeters;
	}

	/**
	 * The look-ahead distance in metres.
	 */
	public double lookAheadDistanceInMetres() {
		return distanceInMeters;
	}

	/**
	 * The speed zone we've looked at.
	 */
	public SpeedZone lookedAtZone() {
		return speedZone;
	}

	/**
	 * The direction of travel that we've looked at.
	 */
	public TravelDirection lookedAtDirection() {
		return direction;
	}

	/** 
	 * The type of zone that we've looked at.
	 */
	public SpeedZoneType lookedAtZoneType() {
		return speedZone.getZoneType(direction);
	}

	/**
	 * The conditional speed for the looked-at direction, or -1 for any other direction.
	 */
	public int lookedAtConditionalSpeed() {
		// Only FORWARD and BACKWARD carry a conditional limit. Any other direction, including
		// null, returns -1.
		if (direction == TravelDirection.FORWARD) {
			return speedZone.getForwardSpeedRestriction().getConditionalSpeedLimit();
		} else if (direction == TravelDirection.BACKWARD) {
			return speedZone.getBackwardSpeedRestriction().getConditionalSpeedLimit();
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof LookAheadResult)) {
			return false;
		}

		LookAheadResult likeThis = (LookAheadResult) other;

		// Only direction and zone id decide equality. Results for the same zone and direction at
		// 50 m and 400 m are equal, so sets keep just one of them.
		return direction == likeThis.direction && speedZone.getZoneId() == likeThis.speedZone.getZoneId();
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. The int cast can make different zone ids share a hash,
		// but equals still tells them apart.
		return direction.hashCode() + (int) speedZone.getZoneId();
	}

	@Override
	public String toString() {		
		return new StringBuffer()
				.append("speedZone=" + speedZone.getZoneId())
				.append(",direction of travel=" + direction)
				.append(",lookedAtZoneType=" + lookedAtZoneType())
				.append(",lookedAtConditionalSpeed=" + lookedAtConditionalSpeed())
				.append(",distanceInMeters=" + distanceInMeters).toString();
	}
}
