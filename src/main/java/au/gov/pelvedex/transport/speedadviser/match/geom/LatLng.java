/*
 * Immutable latitude/longitude pair that can be built from raw values, an Android Location or an
 * XYPoint, and converted back to an XYPoint.
 */
package au.gov.pelvedex.transport.speedadviser.match.geom;

import android.location.Location;

public class LatLng
{
	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public LatLng(Location location)
	{
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
	
	/**
	 * XYPoint order is x = longitude, y = latitude, the reverse of this class; toXYPoint swaps
	 * them back the same way.
	 */
	public LatLng(XYPoint xyPoint)
	{
		latitude = xyPoint.getY();
		longitude = xyPoint.getX();
	}

	public double getLatitude()
	{
		return this.latitude;
	}

	public double getLongitude()
	{
		return this.longitude;
	}
	
	public XYPoint toXYPoint()
	{
		return new XYPoint(longitude, latitude);
	}

	@Override
	public String toString()
	{
		return String.format("lat=%.6f,lon=%.6f", this.latitude, this.longitude);
	}
}
