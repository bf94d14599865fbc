package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

/**
 * JUnit Test cases for LatLng class, which represents a lat/lon coordinate pair
 */
public class TestLatLng extends BaseTestCase{

    public void testConstructor() {
        LatLng testPoint = new LatLng(-33.767519,150.780025);
        assertNotNull(testPoint);
    }

    public void testGetLatitude() {
        LatLng testPoint = new LatLng(-33.767519,150.780025);
        // using 6 decimal place accuracy, which is about 11cm at the equator
        assertEquals(-33.767519,testPoint.getLatitude(),1e-6);
    }

    public void testGetLongitude() {
        LatLng testPoint = new LatLng(-33.767519,150.780025);
        // using 6 decimal place accuracy, which is about 11cm at the equator
        assertEquals(150.780025,testPoint.getLongitude(),1e-6);
    }

    /**
     * Latitude is printed first, with six decimals, labelled lat and lon.
     */
    public void testToString() {
        LatLng testPoint = new LatLng(-33.767519,150.780025);
        assertEquals("lat=-33.767519,lon=150.780025",testPoint.toString());
    }

    /**
     * Longitude becomes x and latitude becomes y, so the usual lat,lon order flips.
     */
    public void testToXYPoint() {
        LatLng testPoint = new LatLng(-33.767519,150.780025);

        XYPoint p = testPoint.toXYPoint();
        assertEquals(p.getX(),testPoint.getLongitude(),1e-6);
        assertEquals(p.getY(),testPoint.getLatitude(),1e-6);
    }

}
