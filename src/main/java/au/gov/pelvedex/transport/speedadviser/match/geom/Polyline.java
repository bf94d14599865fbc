package au.gov.pelvedex.transport.speedadviser.match.geom;

import android.location.Location;

import au.gov.pelvedex.transport.speedadviser.app.MLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Polyline
{
	private static final String TAG = "Polyline";

	// Vertexes are in lat lng order (like bing maps and google maps)
	private final List<LatLng> vertexes;

	/**
	 * The list is wrapped, not copied, so later changes to the passed list show through.
	 */
	public Polyline(List<LatLng> vertexes)
	{
		this.vertexes = Collections.unmodifiableList(vertexes);
	}

	/**
	 * The loop sums the metre lengths of segments 0 to index-1, then adds the metres from that
	 * segment's start to the point.
	 */
	public double distanceFromStart(ProjectedPoint projectedPoint)
	{
		double totalDistanceFromStart = 0;

		// Sum the entire distance of all the segments preceding the segment that
		// the projected point lies on.
		for(int i=0 ; i<projectedPoint.getLineSegment().getSegmentIndex() ; ++i)
		{
			totalDistanceFromStart += this.getSegment(i).calculateLength();
		}

		// Finish off with the distance from the start of the segment that the projected
		// point lies on.
		totalDistanceFromStart += projectedPoint.distanceFromSegmentStart();

		return totalDistanceFromStart;
	}

	/**
	 * Segments run from index+1 to size-2, the last segment index, then the metres to the end of
	 * the point's own segment are added.
	 */
	public double distanceFromEnd(ProjectedPoint projectedPoint)
	{
		double totalDistanceFromEnd = 0;

		// Sum the entire distance of all the segments following the segment that
		// the projected point lies on.
		for(int i=projectedPoint.getLineSegment().getSegmentIndex()+1 ; i<=(this.vertexes.size()-2) ; ++i)
		{
			totalDistanceFromEnd += this.getSegment(i).calculateLength();
		}

		// Finish off with the distance to the end of the segment that the projected
		// point lies on.
		totalDistanceFromEnd += projectedPoint.distanceFromSegmentEnd();

		return totalDistanceFromEnd;
	}

	/**
	 * idx must be between 0 and size-2, since vertex idx+1 is read.
	 */
	public PolylineSegment getSegment(int idx)
	{
		XYPoint from = this.vertexes.get(idx).toXYPoint();
		XYPoint to = this.vertexes.get(idx+1).toXYPoint();

		return new PolylineSegment(from, to, idx);
	}

	/**
	 * Metres are measured on the ellipsoid by Location.distanceBetween. A line of zero or one
	 * vertex has length 0.
	 */
	public double calculateLengthInMetres()
	{
		double result = 0;

		if (this.vertexes.size()<2)
		{
			// We don't have a line
			return result;
		}

		for (int i=0 ; i<=(this.vertexes.size()-2) ; ++i)
		{
			LatLng from = this.vertexes.get(i);
			LatLng to = this.vertexes.get(i+1);

			float[] distances = new float[1];

			Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), distances);

			result += distances[0];
		}

		return result;
	}

	public LatLng getVertexAsLatLng(int idx)
	{
		return this.vertexes.get(idx);
	}

	public XYPoint getVertexAsXYPoint(int idx)
	{
		return this.getVertexAsLatLng(idx).toXYPoint();
	}

	public List<LatLng> getVertexes()
	{
		return this.vertexes;
	}

	public void logCoords()
	{
		int idx = 0;
		Iterator<LatLng> iterator = this.vertexes.iterator();
		while(iterator.hasNext())
		{
			MLog.d(TAG, "Vertex["+(idx++)+"] = "+iterator.next());
		}
	}

	/**
	 * Projection is planar in lon/lat degrees, so the distances compared here are in degrees, not
	 * metres. Fewer than two vertices returns null.
	 */
	public ProjectedPoint projectExternalPoint(XYPoint externalPoint)
	{
		double minDistExternalToProjected = Double.MAX_VALUE;
		ProjectedPoint closestProjectedPoint = null;

		int vertexCount = this.vertexes.size();

		MLog.d(TAG, "Into projectExternalPoint: externalPoint="+externalPoint);

		for (int i=0 ; i<(vertexCount-1) ; ++i)
		{
			XYPoint from = this.getVertexAsXYPoint(i);
			XYPoint to = this.getVertexAsXYPoint(i+1);

			double projectedX = from.getX();
			double projectedY = from.getY();

			boolean isVertex = true;

			int vertexIndex = -1;

			double segmentDistanceX = to.getX()-from.getX();
			double segmentDistanceY = to.getY()-from.getY();

			double vectorProjectedExternal = ((externalPoint.getX()-projectedX)*segmentDistanceX)
					+ ((externalPoint.getY()-projectedY)*segmentDistanceY);

			// t is the position along the segment, where 0 is from and 1 is to. For a zero-length
			// segment t is NaN and fails the range test.
			double t = vectorProjectedExternal / (segmentDistanceX*segmentDistanceX + segmentDistanceY*segmentDistanceY);

			// When t is outside [0,1] the nearest point is an end vertex. NaN falls to the else
			// branch and takes the start vertex.
			if(!(t>=0.0 && t<=1.0))
			{
				if(t>0.0)
				{
					// Past end. Nearest vertex is at the end of this segment.
					projectedX = to.getX();
					projectedY = to.getY();

					// A vertex index is an index into vertexes, and the segment stays i.
					vertexIndex = i+1;
				}
				else
				{
					// Before start (or zero-length segment). Nearest vertex is at the start of this segment.
					vertexIndex = i;
				}
			}
			else
			{
				// Ok it is a projection of the point onto a segment line and not a vertex.
				isVertex = false;
				projectedX = projectedX + t*segmentDistanceX;
				projectedY = projectedY + t*segmentDistanceY;
			}

			double distExternalToProjected = Math.sqrt((externalPoint.getX()-projectedX)*(externalPoint.getX()-projectedX)
					+ (externalPoint.getY()-projectedY)*(externalPoint.getY()-projectedY));

			// The comparison is strict, so on a tie, such as a shared vertex, the earlier segment
			// is kept.
			if(distExternalToProjected<minDistExternalToProjected)
			{
				minDistExternalToProjected = distExternalToProjected;

				PolylineSegment polylineSegment = new PolylineSegment(from, to, i);

				if(isVertex)
				{
					// The nearest point lies on a vertex
					closestProjectedPoint = new ProjectedPoint(new XYPoint(projectedX, projectedY), polylineSegment, vertexIndex);
				}
				else
				{
					// The closest point is on a line between one segment and another
					closestProjectedPoint = new ProjectedPoint(new XYPoint(projectedX, projectedY), polylineSegment);
				}
			}
		}

		if (closestProjectedPoint!=null)
		{
			MLog.d(TAG, String.format("At exit of projectExternalPoint, minDistExternalToProjected = %.6f and closestProjectedPoint = %s", minDistExternalToProjected, closestProjectedPoint));
		}

		return closestProjectedPoint;
	}

	public int vertexCount()
	{
		return this.vertexes.size();
	}
}
