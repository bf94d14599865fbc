/*
 * JUnit 3 style tests build one XYPoint from a fixed longitude and latitude. They check its
 * getters, its text form and its conversion to LatLng.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

import junit.framework.Assert;

public class TestXYPoint extends BaseTestCase {
    public void testConstructor() {
        XYPoint target = new XYPoint(150.780025, -33.767519);
        Assert.assertNotNull(target);
    }

    public void testGetX() {
        XYPoint target = new XYPoint(150.780025, -33.767519);
        // Double.valueOf equality is exact, so the stored x must come back bit for bit and not
        // just within a tolerance.
        Assert.assertEquals(Double.valueOf(150.780025), Double.valueOf(target.getX()));
    }

    public void testGetY() {
        XYPoint target = new XYPoint(150.780025, -33.767519);
        Assert.assertEquals(Double.valueOf(-33.767519), Double.valueOf(target.getY()));
    }

    public void testToString() {
        XYPoint target = new XYPoint(150.780025, -33.767519);
        // The expected text shows that x is the longitude and y the latitude, so the first
        // constructor argument is the longitude.
        Assert.assertEquals("(x=lon=150.780025, y=lat=-33.767519)", target.toString());
    }

    public void testToLatLng() {
        XYPoint target = new XYPoint(150.780025, -33.767519);
        LatLng actual = target.toLatLng();
        Assert.assertNotNull(actual);
        // toLatLng reverses the order, taking latitude from y and longitude from x; both are
        // compared within 1E-6 rather than exactly.
        Assert.assertEquals(-33.767519, actual.getLatitude(), 1E-6);
        Assert.assertEquals(150.780025, actual.getLongitude(), 1E-6);
    }
}
