/*
 * Pairs the candidate match point chosen as winner with the confidence figure computed for that
 * choice; both are fixed once built.
 */
package au.gov.pelvedex.transport.speedadviser.match;

public class SelectedWinner
{
	private final CandidateMatchPoint winner;
	private final double confidence;
	
	public SelectedWinner(CandidateMatchPoint winner, double confidence)
	{
		this.winner = winner;
		this.confidence = confidence;
	}
	
	public double getConfidence()
	{
		return this.confidence;
	}
	
	public CandidateMatchPoint getWinner()
	{
		return this.winner;
	}
}
