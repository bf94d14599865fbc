/*
 * Axis-aligned box in degrees given by its north-east and south-west corners, built from corners,
 * from bounds, or as a square around a centre, and tested against another box with overlaps.
 */
package au.gov.pelvedex.transport.speedadviser.match.geom;

public class GeoRectangle
{
	private final LatLng northEastCorner;
	private final LatLng southWestCorner;

	public GeoRectangle(LatLng northEastCorner, LatLng southWestCorner)
	{
		this.northEastCorner = northEastCorner;
		this.southWestCorner = southWestCorner;
	}
	
	public GeoRectangle(double minLon, double maxLon, double minLat, double maxLat)
	{
		this.northEastCorner = new LatLng(maxLat, maxLon);
		this.southWestCorner = new LatLng(minLat, minLon);
	}
	
	public GeoRectangle(LatLng centre, double edgeDegrees)
	{
		// Half the edge goes each side of the centre: a centre of lat -37.80, lon 144.90 with edge
		// 0.02 gives lat -37.81 to -37.79 and lon 144.89 to 144.91.
		double edgeDegreesOver2 = edgeDegrees/2;
		
		double maxLon = centre.getLongitude()+edgeDegreesOver2;
		double maxLat = centre.getLatitude()+edgeDegreesOver2;
		
		double minLon = centre.getLongitude()-edgeDegreesOver2;
		double minLat = centre.getLatitude()-edgeDegreesOver2;
		
		this.northEastCorner = new LatLng(maxLat, maxLon);
		this.southWestCorner = new LatLng(minLat, minLon);
	}

	public boolean overlaps(GeoRectangle geoRectangle)
	{
		// Comparisons are strict, so boxes that only share an edge or a corner do not overlap.
		boolean eastOK = geoRectangle.northEastCorner.getLongitude()>this.southWestCorner.getLongitude();
		boolean westOK = geoRectangle.southWestCorner.getLongitude()<this.northEastCorner.getLongitude();
		
		boolean northOK = geoRectangle.southWestCorner.getLatitude()<this.northEastCorner.getLatitude();
		boolean southOK = geoRectangle.northEastCorner.getLatitude()>this.southWestCorner.getLatitude();
		
		return eastOK && westOK && northOK && southOK;
	}
}
