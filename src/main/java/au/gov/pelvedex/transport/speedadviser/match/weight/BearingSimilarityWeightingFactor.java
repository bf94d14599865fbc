package au.gov.pelvedex.transport.speedadviser.match.weight;

import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;

/** 
 * Weighting factor that assigns heavier weights to proposed match points having 
 * similar deviation from course to the previous match point.
 */
public class BearingSimilarityWeightingFactor extends AbstractWeightingFactor
{
	public BearingSimilarityWeightingFactor()
	{
		super(CandidateMatchPoint.FACTOR_BEARING_SIMILARITY);
	}
	
	/** @inheritDoc */
	@Override
	public double weight(
		CandidateMatchPoint prevMatchPoint, CandidateMatchPoint matchPoint) 
	{
		double weighting = 0.0;
		
		double deviationFromCourse = matchPoint.deviationFromCourse;
		if (deviationFromCourse < 0.0)  // Bring negative deviations into the 0-360 range.
		{
			deviationFromCourse += 360.0;
		}
		// Fold onto 0 to 180 so a left and a right deviation of the same size score alike, e.g.
		// 270 becomes 90.
		if (deviationFromCourse >= 180.0) 
		{
			deviationFromCourse = 360.0 - deviationFromCourse;
		}
		// Linear from 150 at 0 down to 0 at 180, e.g. 90 gives 75.
		weighting = ((180.0/*Max deviation possible*/ - deviationFromCourse) * 150.0) / 180.0;
		return weighting;
	}
}
