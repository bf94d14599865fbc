/*
 * Holds one candidate match of a position to a speed zone: the zone, the direction of travel
 * matched along it, the projected point on the zone's line, the course there and a weight. The
 * speed-limit and zone-type getters all read from whichever one-sided restriction of the zone the
 * matched direction selects, so the direction decides every limit reported. The camera and
 * level-crossing flags are read from the zone as a whole.
 */
package au.gov.pelvedex.transport.speedadviser.match;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.geo.UnilateralSpeedRestriction;
import au.gov.pelvedex.transport.speedadviser.match.geom.Bearing;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;

public class MapMatch
{
	// Map match
	private final SpeedZone speedZone;
	private final TravelDirection matchedDirection;
	private final ProjectedPoint matchPoint;
	private final Bearing courseAtMatchPoint;
	private final double totalWeight;
	
	public MapMatch(SpeedZone speedZone,
					TravelDirection matchedDirection,
					ProjectedPoint matchPoint,
					Bearing courseAtMatchPoint,
					double totalWeight)
	{
		this.speedZone = speedZone;
		this.matchedDirection = matchedDirection;
		this.matchPoint = matchPoint;
		this.courseAtMatchPoint = courseAtMatchPoint;
		this.totalWeight = totalWeight;
	}
	
	public Bearing getCourseAtMatchPoint()
	{
		return this.courseAtMatchPoint;
	}
	
	/**
	 * Conditional and default limits both come from the same direction-selected restriction, so a
	 * FORWARD match never reports the backward limits.
	 */
	public int getMatchedConditionalSpeedLimit()
	{
		return this.getMatchedSpeedRestriction().getConditionalSpeedLimit();
	}
	
	public int getMatchedDefaultSpeedLimit()
	{
		return this.getMatchedSpeedRestriction().getDefaultSpeedLimit();
	}

	public TravelDirection getMatchedDirection()
	{
		return this.matchedDirection;
	}

	/**
	 * Only FORWARD picks the forward restriction; every other value of matchedDirection, null
	 * included, falls through to the backward one.
	 */
	private UnilateralSpeedRestriction getMatchedSpeedRestriction()
	{
		if (this.matchedDirection==TravelDirection.FORWARD)
		{
			return this.speedZone.getForwardSpeedRestriction();
		}
		else
		{
			return this.speedZone.getBackwardSpeedRestriction();
		}
	}
	
	public SpeedZoneType getMatchedZoneType()
	{
		return this.getMatchedSpeedRestriction().getSpeedZoneType();
	}
	
	public ProjectedPoint getMatchPoint()
	{
		return this.matchPoint;
	}
	
	public SpeedZone getSpeedZone()
	{
		return this.speedZone;
	}
	
	public double getTotalWeight()
	{
		return this.totalWeight;
	}
	
	/**
	 * Camera and level-crossing flags come from the zone itself, so unlike the limits they are the
	 * same for both directions.
	 */
	public boolean isMobileSpeedCameraZone()
	{
		return this.speedZone.isMobileSpeedCameraZone();
	}
	
	public boolean hasLevelCrossing()
	{
		return this.speedZone.hasLevelCrossing();
	}
	
	@Override
	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		
		// Prints the zone by its id rather than in full.
		tmp.append(" speedZoneId="+this.speedZone.getZoneId())
		.append(",matchedDirection="+this.getMatchedDirection())
		.append(",matchPoint="+this.matchPoint)
		.append(",courseAtMatchPoint="+this.courseAtMatchPoint)
		.append(",totalWeight="+this.totalWeight)
		.append(",isMobileSpeedCameraZone="+this.isMobileSpeedCameraZone())
		.append(",hasLevelCrossing="+this.hasLevelCrossing())
		;

		return tmp.toString();
	}
}
