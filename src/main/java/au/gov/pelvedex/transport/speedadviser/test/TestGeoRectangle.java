/*
 * Builds latitude/longitude boxes three ways and checks that each construction yields an object.
 * The first way uses four bound values, the second a north-east and south-west corner pair, and
 * the third a centre point and a side length. The tests then expect overlap to hold in both
 * directions between boxes that share area, and between a box and itself.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.GeoRectangle;
import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;

/**
 * JUnit Test cases for GeoRectangle class, which represents a box/rectangle of latitude and longitude.
 */
public class TestGeoRectangle extends BaseTestCase {

    /**
     * Corners of the first box. The second box's south-west corner (-33.767966, 150.779795) falls
     * inside this box's latitude and longitude ranges, so the two boxes must overlap.
     */
    private final LatLng rect1_NE = new LatLng(-33.767519,150.780025);
    private final LatLng rect1_SW = new LatLng(-33.768699,150.778729);

    private final LatLng rect2_NE = new LatLng(-33.766828,150.781061);
    private final LatLng rect2_SW = new LatLng(-33.767966,150.779795);

    // centre and side setup for rect3
    private final LatLng rect3_CENTER = new LatLng(-33.767257,150.779344);
    /**
     * The centre lies 0.000262 degrees north of the first box's north edge (-33.767257 versus
     * -33.767519). Overlap with that box therefore relies on this side reaching south across the
     * edge.
     */
    private final double rect3_SIDE = 0.002468;

    public void testInitFromDoubles() {
        // The arguments are passed as south-west longitude, north-east longitude, south-west
        // latitude and north-east latitude, all taken from the first box's corners.
        GeoRectangle rect = new GeoRectangle(rect1_SW.getLongitude(),rect1_NE.getLongitude(),rect1_SW.getLatitude(),rect1_NE.getLatitude());
        assertNotNull(rect);
    }
    public void testInitFromLatLngs() {
        // Corners are passed north-east first, then south-west.
        GeoRectangle rect = new GeoRectangle(rect1_NE,rect1_SW);
        assertNotNull(rect);
    }
    public void testInitFromCenterAndSide() {
        GeoRectangle rect = new GeoRectangle(rect3_CENTER,rect3_SIDE);
        assertNotNull(rect);
    }


    public void testOverlaps() {
        GeoRectangle r1 = new GeoRectangle(rect1_NE,rect1_SW);
        GeoRectangle r2 = new GeoRectangle(rect2_NE,rect2_SW);

        assertTrue(r1.overlaps(r2));
        assertTrue(r2.overlaps(r1));
        // A box compared with itself must report an overlap.
        assertTrue(r1.overlaps(r1));

        GeoRectangle r3 = new GeoRectangle(rect3_CENTER,rect3_SIDE);

        assertTrue(r1.overlaps(r3));
        assertTrue(r3.overlaps(r1));
        assertTrue(r3.overlaps(r3));
    }   
}
