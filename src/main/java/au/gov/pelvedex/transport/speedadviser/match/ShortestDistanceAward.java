/*
 * Tallies how many times one zone id has been awarded: building the object counts the first award,
 * so count starts at 1, compatible tests a zone id against it, and incrementCount adds each
 * further award.
 */
package au.gov.pelvedex.transport.speedadviser.match;

public class ShortestDistanceAward
{
	private final long zoneId;
	
	private int count;
	
	public ShortestDistanceAward(long zoneId)
	{
		this.zoneId = zoneId;
		
		this.count = 1;
	}
	
	public boolean compatible(long otherZoneId)
	{
		return this.zoneId==otherZoneId;
	}
	
	public void incrementCount()
	{
		++this.count;
	}
	
	public int getCount()
	{
		return this.count;
	}
	
	@Override
	public String toString()
	{
		StringBuffer tmp = new StringBuffer(super.toString());
		
		tmp.append(" zoneId="+this.zoneId)
		.append(",count="+this.count)
		;
		return tmp.toString();
	}
}
