/*
 * Checks Bearing construction from an angle, from two XY points and from two coordinates, the
 * signed diff between two bearings, and the bearing's text form.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.Bearing;
import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

import junit.framework.Assert;

public class TestBearing extends BaseTestCase 
{
	public void testInitWithAngleFromNorth()
	{
		Bearing b = new Bearing(45.0);
		Assert.assertNotNull(b);
		Assert.assertEquals(Double.valueOf(45.0), Double.valueOf(b.getDegreesFromNorth()));
		Assert.assertNotNull(b.angleStr());
	}
	
	public void testInitWithFromAndToXY()
	{
		Bearing b = new Bearing(new XYPoint(0,  0), new XYPoint(1,  1));
		Assert.assertNotNull(b);
		// From (0,0) to (1,1) the x and y steps are equal, so the expected bearing is 45 degrees.
		Assert.assertEquals(Double.valueOf(45.0), Double.valueOf(b.getDegreesFromNorth()));
		Assert.assertNotNull(b.angleStr());
	}
	
	public void testInitWithFromAndToCoordinates()
	{
		Bearing b = new Bearing(new LatLng(0, 0), new LatLng(1, 1));
		Assert.assertNotNull(b);
		Assert.assertEquals(Double.valueOf(45.0), Double.valueOf(b.getDegreesFromNorth()));
		Assert.assertNotNull(b.angleStr());
	}
	
	public void testDiffPositive()
	{
		Bearing b1 = new Bearing(45.0);
		Bearing b2 = new Bearing(90.0);
		// diff is signed as the argument's bearing minus this one: 90 - 45 = 45 here, and swapping
		// the operands gives -45 in the next test.
		Assert.assertEquals(Double.valueOf(45.0), Double.valueOf(b1.diff(b2)));
	}
	
	public void testDiffNegative()
	{
		Bearing b1 = new Bearing(45.0);
		Bearing b2 = new Bearing(90.0);
		Assert.assertEquals(Double.valueOf(-45.0), Double.valueOf(b2.diff(b1)));
	}

	public void testAngleStr()
	{
		Bearing b = new Bearing(45.0);
		Assert.assertNotNull(b);
		String s = b.angleStr();
		Assert.assertNotNull(s);
		// The expected text is the angle written as 45.0 followed by " degrees".
		Assert.assertEquals(s, "45.0 degrees");
	}
}
