package au.gov.pelvedex.transport.speedadviser.match.weight;

import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;

/** 
 * Weighting factor that uses the directionality of proposed match points 
 * in relation to the previous match point to decide whether or not 
 * to assign a heavier weight to a proposed match point.
 */
public class TopologyWeightingFactor extends AbstractWeightingFactor
{
	public TopologyWeightingFactor()
	{
		super(CandidateMatchPoint.FACTOR_TOPOLOGY);
	}
	
	/**
	 * A proposed match point can be traversed following prevMatchPoint when the 
	 * destination junction of prevMatchPoint's zone equals the source junction of the 
	 * proposed match point's zone, taking into consideration the related TravelDirection.
	 */
	private boolean canTraverse(
		CandidateMatchPoint prevMatchPoint, CandidateMatchPoint candidateMatchPoint)
	{
		// Compares only the previous point's exit with the candidate's entry, so swapping the
		// arguments changes the result.
		boolean canTraverse = destinationJunctionId(prevMatchPoint) == sourceJunctionId(candidateMatchPoint);
		return canTraverse;
	}
	
	/** If <code>point</code> is a forward direction match then return the TO junctionId, otherwise the FROM junctionId. */
	private long destinationJunctionId(CandidateMatchPoint point)
	{
		// Any direction other than FORWARD is treated as reversed, which swaps the zone's two
		// ends.
		return point.travelDirection == TravelDirection.FORWARD ? 
			point.speedZone.getToJunctionId(): point.speedZone.getFromJunctionId();
	}
	
	/** If <code>point</code> is a forward direction match then return the FROM junctionId, otherwise the TO junctionId. */
	private long sourceJunctionId(CandidateMatchPoint point)
	{
		return point.travelDirection == TravelDirection.FORWARD ? 
			point.speedZone.getFromJunctionId(): point.speedZone.getToJunctionId();
	}
	
	/** @inheritDoc */
	@Override
	public double weight(
		CandidateMatchPoint prevMatchPoint, CandidateMatchPoint candidateMatchPoint) 
	{
		// The first match has no predecessor, so it gets no topology bonus.
		if (prevMatchPoint == null) return 0.0;
		
		double weight = 0.0;
		// Staying in the same zone outranks moving to a connected one, 30 against 20; anything
		// else scores 0.
		if 		(prevMatchPoint.speedZone.getZoneId() == candidateMatchPoint.speedZone.getZoneId())
		{
			weight = 30.0;
		}
		else if (canTraverse(prevMatchPoint, candidateMatchPoint))
		{
			weight = 20.0;
		}

		return weight;
	}
}
