/*
 * One segment of a polyline between two XY points in longitude-latitude order, with its index in
 * the polyline, its bearing, and its length in metres on demand.
 */
package au.gov.pelvedex.transport.speedadviser.match.geom;

import android.location.Location;

public class PolylineSegment
{
	// Segments are stored in LONG LAT order
	private final XYPoint from;
	private final XYPoint to;
	private final int segmentIndex;
	private final Bearing segmentBearing;
	
	public PolylineSegment(XYPoint from, XYPoint to, int segmentIndex)
	{
		this.from = from;
		this.to = to;
		this.segmentIndex = segmentIndex;
		// The bearing is computed once here from the two end points, so getSegmentBearing does no
		// work.
		this.segmentBearing = new Bearing(this.from, this.to);
	}
	
	public double calculateLength()
	{
		float[] distances = new float[1];
		// distanceBetween takes latitude first, so Y is passed before X for each end point; the
		// result is written into the one-element array.
		Location.distanceBetween(this.from.getY(), this.from.getX(), this.to.getY(), this.to.getX(), distances);
		return distances[0];
	}

	public XYPoint getFrom()
	{
		return this.from;
	}

	public Bearing getSegmentBearing()
	{
		return this.segmentBearing;
	}

	public int getSegmentIndex()
	{
		return this.segmentIndex;
	}

	public XYPoint getTo()
	{
		return this.to;
	}

	@Override
	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		
		tmp.append("[from="+this.from)
		.append(",to="+this.to)
		.append(",segmentIndex="+this.segmentIndex)
		.append(",segmentBearing="+this.segmentBearing+"]")
		;
		return tmp.toString();
	}
}
