package au.gov.pelvedex.transport.speedadviser.match.weight;

import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;

/** 
 * Weighting factor that assigns heavier weights to proposed match points 
 * whose speed restriction equals that of the speed restriction of the previous match point 
 * and which are travelling at significantly high speeds.
 */
public class SpeedLimitSimilarityWeightingFactor extends AbstractWeightingFactor
{
	/** In kph, if matched speed is this value or above then use a high speed weight. */
	public static final int HIGHWAY_SPEED_LIMIT_KPH = 100;
	
	public SpeedLimitSimilarityWeightingFactor()
	{
		super("Speed Limit Similarity");
	}
	
	/** @inheritDoc */
	@Override
	public double weight(
		CandidateMatchPoint prevMatchPoint, CandidateMatchPoint matchPoint) 
	{
		double weighting = 0.0;

		// Scores only when both points share a matched speed; the first match, with a null
		// previous point, gets 0.
		if ((prevMatchPoint != null) && (prevMatchPoint.getMatchedSpeed() == matchPoint.getMatchedSpeed()))
		{
			// m/s times 3.6 is km/h, e.g. 25 m/s is 90 km/h.
			double gpsSpeedKPH = matchPoint.gps.getSpeed() * 3.6; // NOTE: in m/s originally
			int matchedSpeedKPH = matchPoint.getMatchedSpeed();
			if (matchedSpeedKPH >= HIGHWAY_SPEED_LIMIT_KPH)
			{
				// Not capped here, e.g. travelling at 110 km/h gives 20 + 22 = 42.
				weighting = 20.0 + (20.0 * gpsSpeedKPH / HIGHWAY_SPEED_LIMIT_KPH);
			}
			else
			{
				// Capped at 20 before adding 20, so this branch gives 20 to 40, e.g. 25 km/h gives
				// 30.
				weighting = 20.0 * gpsSpeedKPH / 50.0; // Maximum weighting will reference a 50kph zone
				if (weighting > 20.0)
				{
					weighting = 20.0;
				}
				weighting += 20.0;
			}
		}
		return weighting;
	}
}
