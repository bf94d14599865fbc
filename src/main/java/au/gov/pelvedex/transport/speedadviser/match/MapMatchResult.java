/*
 * Bundles the outcome of one map-matching pass: the candidate matches, the chosen one if any, a
 * working text, a confidence figure and a flag on GPS quality. Everything is fixed at construction
 * except the matching mode, which is set afterwards and stays null until setMatchingMode is
 * called.
 */
package au.gov.pelvedex.transport.speedadviser.match;

import java.util.Collections;
import java.util.Set;

public class MapMatchResult
{
	private MatchingMode matchingMode;

	// Set at map match time
	private final Set<MapMatch> candidates;
	private final MapMatch preferredCandidate;

	private final String working;
	
	private final double confidence;
	
	private final boolean gpsIsDodgy;

	
	public MapMatchResult(Set<MapMatch> candidates, 
						  MapMatch preferredCandidate, 
						  String working, 
						  double confidence, 
						  boolean gpsIsDodgy)
	{
		// The candidate set is wrapped read-only so callers of getCandidates cannot change it
		// through this object; a null set is kept as null, which toString reports as
		// candidates=null.
		this.candidates = candidates==null ? null : Collections.unmodifiableSet(candidates);
		this.preferredCandidate = preferredCandidate;
		this.working = working;
		this.confidence = confidence;
		this.gpsIsDodgy = gpsIsDodgy;
	}

	public Set<MapMatch> getCandidates()
	{
		return candidates;
	}

	public double getConfidence()
	{
		return confidence;
	}

	public MatchingMode getMatchingMode()
	{
		return matchingMode;
	}

	public MapMatch getPreferredCandidate()
	{
		return preferredCandidate;
	}

	public String getWorking()
	{
		return working;
	}

	public boolean hasPreferredCandidate()
	{
		// A null preferred candidate means no winner was chosen.
		return this.preferredCandidate!=null;
	}

	public boolean isGpsIsDodgy()
	{
		return gpsIsDodgy;
	}

	public void setMatchingMode(MatchingMode matchingMode)
	{
		this.matchingMode = matchingMode;
	}
	
	@Override
	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		
		if (this.candidates==null)
			tmp.append("candidates=null");
		else
			tmp.append("candidates.size="+this.candidates.size());
		
		tmp.append(",hasPreferredCandidate="+this.hasPreferredCandidate())
		.append(",confidence="+String.format("%.6f", this.confidence))
		.append(",gpsIsDodgy="+this.gpsIsDodgy)
		.append(",matchingMode="+this.matchingMode)
		;
		return tmp.toString();
	}
}
