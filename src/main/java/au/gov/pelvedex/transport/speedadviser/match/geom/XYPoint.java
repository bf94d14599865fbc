/*
 * An immutable pair of degree values, filled from raw numbers or from an Android Location, that
 * can be turned into a LatLng.
 */
package au.gov.pelvedex.transport.speedadviser.match.geom;

import android.location.Location;

/**
 * A point on the plane of degrees: x is longitude and y is latitude.
 */
public class XYPoint
{
	private final double x;
	private final double y;

	public XYPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public XYPoint(Location location)
	{
		// Longitude goes first because x is the east-west axis.
		this(location.getLongitude(), location.getLatitude());
	}

	public double getX()
	{
		return this.x;
	}

	public double getY()
	{
		return this.y;
	}

	public LatLng toLatLng()
	{
		return new LatLng(this);
	}

	@Override
	public String toString()
	{
		return String.format("(x=lon=%.6f, y=lat=%.6f)", this.x, this.y);
	}
}
