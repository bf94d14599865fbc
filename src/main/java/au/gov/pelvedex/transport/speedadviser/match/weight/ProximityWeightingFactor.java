package au.gov.pelvedex.transport.speedadviser.match.weight;

import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;

/** 
 * Weighting factor that assigns heavier weights to proposed match points 
 * which are closer to the current GPS location.
 */
public class ProximityWeightingFactor extends AbstractWeightingFactor 
{
	/** Straight line distance in metres from current GPS point to measure weightings. */
	public static final double D_NEAR = 10;
	/** Far distances receive 0pts. */
	public static final double D_FAR = 80;
	/** Weighting at distance D_NEAR. */
	public static final double WEIGHT_AT_D_NEAR = 100.0;
	
	public ProximityWeightingFactor()
	{
		super(CandidateMatchPoint.FACTOR_PROXIMITY);
	}
	
	/** @inheritDoc */
	@Override
	public double weight(
		CandidateMatchPoint previousCandidateMatchPoint, CandidateMatchPoint candidateMatchPoint) 
	{
		// The previous point is never read, so a null one on the first match is accepted.
		return weightAtDistance(candidateMatchPoint.distanceFromTrackPoint);
	}
	
	/**
	 * Piecewise linear function which peaks and declines gently up until D_NEAR 
	 * before declining to 0 at D_FAR with a steeper linear slope.
	 */
	private double weightAtDistance(double d) 
	{
		double weight;
		
		if (d < D_NEAR) 
		{
			// Inside D_NEAR the weight keeps rising gently past WEIGHT_AT_D_NEAR, e.g. d=0 gives
			// 105 and d=4 gives 103.
			weight = (D_NEAR - d) / 2.0 + WEIGHT_AT_D_NEAR;
		} 
		else if (d < D_FAR) 
		{
			// scale is 100/70, so d=45 gives 100 - 50 = 50 and d=80 reaches 0.
			double scale = WEIGHT_AT_D_NEAR / (D_FAR - D_NEAR);
			weight = WEIGHT_AT_D_NEAR - scale * (d - D_NEAR);
		} 
		else 
		{
			weight = 0.0;
		}
		return weight;
	}
}
