/*
 * Checks a point projected onto a segment at a spot that is not a vertex. It must report no vertex
 * with index -1, keep the segment it was projected onto, and give its position as both LatLng and
 * XY. It must also split the segment into distances from the start and the end. The factory builds
 * point D and segment A–B fresh for each test.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.PolylineSegment;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

public class TestProjectedPoint extends BaseTestCase {

    public void testNonVertexConstructor() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        assertNotNull(p);
    }

    public void testIsVertex() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        assertFalse(p.isVertex());
    }

    public void testVertexIndex() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        // This pairs with isVertex being false: a projection off every vertex is expected to
        // report index -1.
        assertEquals(-1,p.getVertexIndex());
    }

    public void testGetLineSegment() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        PolylineSegment segment = p.getLineSegment();
        assertNotNull(segment);
        assertEquals(segment.getFrom().getY(), -33.771937,1e-6);
        assertEquals(segment.getFrom().getX(), 150.780851,1e-6);
        assertEquals(segment.getTo().getY(), -33.763598,1e-6);
        assertEquals(segment.getTo().getX(), 150.782342,1e-6);
    }

    public void testGetProjectedPointLatLng() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        LatLng latLng = p.getProjectedPointLatLng();
        assertNotNull(latLng);
        assertEquals(latLng.getLatitude(), -33.767829,1e-6);
        // The expected longitude is written as 150.7816666, which is within the 1e-6 tolerance of
        // D's 150.781666.
        assertEquals(latLng.getLongitude(), 150.7816666,1e-6);
    }

    public void testGetProjectedPointXY() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        XYPoint xy = p.getProjectedPointXY();
        assertNotNull(xy);
        assertEquals(xy.getY(), -33.767829,1e-6);
        assertEquals(xy.getX(), 150.781666,1e-7);
    }

    public void testDistanceFromSegmentStart() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        // The two expected parts, 443 and 474 metres, sum to 917. That is close to the segment's
        // whole length of roughly 900 metres.
        assertEquals(443.0,p.distanceFromSegmentStart(),20.0);
    }

    public void testDistanceFromSegmentEnd() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        assertEquals(474.0,p.distanceFromSegmentEnd(),20.0);
    }
    
    public void testToString() {
        ProjectedPoint p = createNonVertexProjectedPoint();
        assertNotNull(p.toString());
    }


    private ProjectedPoint createNonVertexProjectedPoint() {
        // D is converted to XY before projection, and the segment is built from XY points. Every
        // projection input therefore has longitude as X and latitude as Y.
        ProjectedPoint p = new ProjectedPoint(createProjectedPointD().toXYPoint(),createPolylineSegmentAB());
        return p;
    }


    private LatLng createProjectedPointD() {
       LatLng d = new LatLng(-33.767829,150.781666);
       return d;
    }

    private PolylineSegment createPolylineSegmentAB() {
        LatLng a = new LatLng(-33.771937, 150.780851);
        LatLng b = new LatLng(-33.763598, 150.782342);
        // A and B match the endpoints used in the segment tests. The third argument is 0.
        PolylineSegment segment = new PolylineSegment(a.toXYPoint(),b.toXYPoint(),0);
        return segment;
    }

}
