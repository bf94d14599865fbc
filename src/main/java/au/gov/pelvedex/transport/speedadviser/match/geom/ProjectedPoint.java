/*
 * Point on a polyline segment nearest to some outside position, with the segment it lies on and
 * whether it landed on a vertex. The two constructors differ only in the vertex flag and index.
 * distanceFromSegmentStart and distanceFromSegmentEnd give metres to either end of the segment,
 * which Polyline adds to whole segment lengths to measure distance along the line.
 */
package au.gov.pelvedex.transport.speedadviser.match.geom;

import android.location.Location;

public class ProjectedPoint
{
	private final XYPoint projectedPointXY;
	private final PolylineSegment lineSegment;
	private final boolean isVertex;
	private final int vertexIndex;

	public ProjectedPoint(XYPoint externalPoint, PolylineSegment polylineSegment)
	{
		// Non vertexed version
		this.projectedPointXY = externalPoint;
		this.lineSegment = polylineSegment;
		this.isVertex = false;
		// -1 marks a point that is not on a vertex; check isVertex before using getVertexIndex.
		this.vertexIndex = -1;
	}

	public ProjectedPoint(XYPoint externalPoint, PolylineSegment polylineSegment, int vertexIndex)
	{
		// Vertexed version
		this.projectedPointXY = externalPoint;
		this.lineSegment = polylineSegment;
		this.isVertex = true;
		// The index counts vertexes of the whole polyline: Polyline passes either the segment's
		// own index or that index plus one.
		this.vertexIndex = vertexIndex;
	}

	public XYPoint getProjectedPointXY()
	{
		return this.projectedPointXY;
	}

	public LatLng getProjectedPointLatLng()
	{
		return this.projectedPointXY.toLatLng();
	}

	public boolean isVertex()
	{
		return this.isVertex;
	}

	public int getVertexIndex()
	{
		return this.vertexIndex;
	}

	public PolylineSegment getLineSegment()
	{
		return this.lineSegment;
	}

	public double distanceFromSegmentStart()
	{
		float[] distances = new float[1];
		XYPoint from = this.lineSegment.getFrom();
		// Latitude (Y) goes first in each pair because distanceBetween takes latitude before
		// longitude.
		Location.distanceBetween(this.projectedPointXY.getY(), this.projectedPointXY.getX(), from.getY(), from.getX(), distances);
		return distances[0];
	}

	public double distanceFromSegmentEnd()
	{
		float[] distances = new float[1];
		XYPoint to = this.lineSegment.getTo();
		Location.distanceBetween(this.projectedPointXY.getY(), this.projectedPointXY.getX(), to.getY(), to.getX(), distances);
		return distances[0];
	}

	@Override
	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		
		tmp.append("[projectedPointXY="+this.projectedPointXY)
		.append(",lineSegment="+this.lineSegment)
		.append(",isVertex="+this.isVertex)
		.append(",vertexIndex="+this.vertexIndex)
		.append("]");

		return tmp.toString();
	}
}
