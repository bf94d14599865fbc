/*
 * Checks that a segment built from two XY points keeps them as its start and end, and that its
 * computed length comes out near 900 within 50. The two points differ by about 0.0083 degrees of
 * latitude and 0.0015 of longitude.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.PolylineSegment;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

public class TestPolylineSegment extends BaseTestCase {

    public void testConstructor() {
        PolylineSegment segment = createTestPolylineSegment();
        assertNotNull(segment);
    }

    public void testGetFrom() {
        PolylineSegment segment = createTestPolylineSegment();
        XYPoint from = segment.getFrom();
        assertNotNull(from);
        // Y must equal start point a's latitude and X its longitude.
        assertEquals(from.getY(), -33.771937,1e-6);
        assertEquals(from.getX(), 150.780851,1e-6);
    }

    public void testGetTo() {
        PolylineSegment segment = createTestPolylineSegment();
        XYPoint to = segment.getTo();
        assertNotNull(to);
        assertEquals(to.getY(), -33.763598,1e-6);
        assertEquals(to.getX(), 150.782342,1e-6);
    }

    public void testCalculateLength() {
        PolylineSegment segment = createTestPolylineSegment();
        // The raw coordinate difference is under 0.01 degrees, so an expected 900 ± 50 means the
        // length is a ground distance in metres rather than a distance in degrees.
        assertEquals(segment.calculateLength(),900.0,50.0);
    }

    private PolylineSegment createTestPolylineSegment() {
        LatLng a = new LatLng(-33.771937, 150.780851);
        LatLng b = new LatLng(-33.763598, 150.782342);
        PolylineSegment segment = new PolylineSegment(a.toXYPoint(),b.toXYPoint(),0);
        return segment;
    }
}
