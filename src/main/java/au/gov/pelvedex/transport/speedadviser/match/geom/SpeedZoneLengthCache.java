/*
 * Small cache of speed-zone lengths in metres, kept as a list in insertion order and bounded at
 * maxZones entries by dropping the oldest insert. contains and get scan every entry from the
 * front, so lookup cost grows with the bound.
 */
package au.gov.pelvedex.transport.speedadviser.match.geom;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SpeedZoneLengthCache
{
	private class CacheEntry
	{
		private final long zoneId;
		private final double lengthInMetres;
		
		public CacheEntry(long zoneId, double lengthInMetres)
		{
			this.zoneId = zoneId;
	    	this.lengthInMetres = lengthInMetres;
		}
	}

	private final int maxZones;

	private final List<CacheEntry> cache;

	public SpeedZoneLengthCache(int maxZones)
	{
		this.cache = new LinkedList<CacheEntry>();
		this.maxZones = maxZones;
	}
	
	public boolean contains(long zoneId)
	{
		Iterator<CacheEntry> iterator = this.cache.iterator();
		while (iterator.hasNext())
		{
			CacheEntry entry = iterator.next();
			if (entry.zoneId==zoneId)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public double get(long zoneId)
	{
		Iterator<CacheEntry> iterator = this.cache.iterator();
		while (iterator.hasNext())
		{
			CacheEntry entry = iterator.next();
			if (entry.zoneId==zoneId)
			{
				return entry.lengthInMetres;
			}
		}
		
		// -1 marks an absent zone, so a caller must use contains first or treat a negative length
		// as a miss.
		return -1;
	}
	
	public void put(long zoneId, double lengthInMetres)
	{
		this.cache.add(new CacheEntry(zoneId, lengthInMetres));
		
		// Once the size passes maxZones the earliest entry is dropped: with maxZones 2, putting
		// zones 1, 2 and 3 leaves 2 and 3. put does not look for an existing entry, so get returns
		// the oldest length still stored for a zone.
		if (this.cache.size()>this.maxZones)
		{
			// Remove the head of the list
			this.cache.remove(0);
		}
		
	}
}
