/*
 * Names the matching states a result carries via MapMatchResult.setMatchingMode.
 */
package au.gov.pelvedex.transport.speedadviser.match;

public enum MatchingMode
{
	// Normal case
	MATCHING,
	
	OFF_MAP,
	
	BAD_SIGNAL,
	
	NO_SIGNAL
}
