package au.gov.pelvedex.transport.speedadviser.match.geom;

public class Bearing
{
	// Degrees from [due] North
	private double degreesFromNorth;

	public Bearing(double degreesFromNorth)
	{
		this.degreesFromNorth = degreesFromNorth;
	}

	public Bearing(XYPoint p1, XYPoint p2)
	{
		this.degreesFromNorth = this.calcBearing(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	/**
	 * Longitude is used as x and latitude as y, so the angle is taken in degree space.
	 */
	public Bearing(LatLng a, LatLng b)
	{
		this.degreesFromNorth = calcBearing(a.getLongitude(), a.getLatitude(), b.getLongitude(), b.getLatitude());
	}

	/**
	 * This is a plain difference with no wrap-around, so it lies in (-360, 360). E.g. this=350 and
	 * c=10 gives -340.
	 */
	public double diff(Bearing c)
	{
		return c.getDegreesFromNorth()-this.getDegreesFromNorth();
	}
	
	public String angleStr()
	{
		return String.format("%.1f degrees", degreesFromNorth);
	}

	private double calcBearing(double ax, double ay, double bx, double by)
	{
		double dx = bx-ax;
		double dy = by-ay;

		double degrees;
	    // With dy of zero the atan division is skipped. Equal points give 90.
	    if (dy==0.0D)
	    {
	    	// Horizontal line: due east or due west
	    	return (dx>=0) ? 90.0D : 270.0D;
	    }
	    else
	    {
		    // Calculate the angle in degrees formed by the hypotenuse and the vertical side.
		    degrees = Math.atan(dx/dy) * 360/(2 * Math.PI);
	    }
	    
	    // Determine quadrant
	    if (dx>=0 && dy>=0)
	    {
	    	// Top right quadrant
	    	return degrees;
	    }
	    else if (dx>=0 && dy<=0)
	    {
	    	// Bottom right quadrant
	    	return degrees+180.0D;
	    }
	    else if (dx<=0 && dy<=0)
	    {
	    	// Bottom left quadrant
	    	return degrees+180.0D;
	    }
	    else if (dx<=0 && dy>=0)
	    {
	    	// Top left quadrant
	    	return degrees+360.0D;
	    }
	    
	    // Reached only when a comparison fails, as with NaN coordinates.
	    return 0.0D;
	}

	public double getDegreesFromNorth()
	{
		return this.degreesFromNorth;
	}

	@Override
	public String toString()
	{
		return angleStr();
	}
}
