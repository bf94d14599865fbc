package au.gov.pelvedex.transport.speedadviser.match.weight;

import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;

/** 
 * A weighting factor for any proposed match point scores how well the proposed match point 
 * follows from the previous match point. 
 * e.g. The bigger the distance, the lower the weighting.
 */
public interface IWeightingFactor 
{
	/** @return A readable name for this Weighting Factor. */
	public String name();
	
	/** 
	 * Score a proposed match point against the previous match point. 
	 * 
	 * NOTE for first ever match discovered, <code>prevMatchPoint</code> is NULL.
	 * Higher values indicate a stronger preference; 0 indicates completely unsuitable. 
	 * */
	public double weight(CandidateMatchPoint prevMatchPoint, CandidateMatchPoint matchPoint);
}
