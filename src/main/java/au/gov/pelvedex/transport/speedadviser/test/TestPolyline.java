/*
 * Checks that a polyline built from an ordered list of latitude/longitude vertices keeps them in
 * insertion order and counts them. It also checks that a vertex can be read back either as a
 * LatLng or as an XYPoint whose X is the longitude and Y the latitude. Points A, B and C, in that
 * order, form the line used by every test.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.Polyline;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

import java.util.LinkedList;
import java.util.List;

/**
 * JUnit Test cases for Polyline class, which is a sequence of LatLng points
 */
public class TestPolyline extends BaseTestCase {

    private LatLng A = new LatLng(-33.771937, 150.780851);
    private LatLng B = new LatLng(-33.767829, 150.781666);
    private LatLng C = new LatLng(-33.763598, 150.782342);
    private LatLng E = new LatLng(-33.765127, 150.783254);
    private LatLng F = new LatLng(-33.765033, 150.78209);

    /**
     * A tolerance of 1e-6 degrees matches the six decimal places used in the test coordinates.
     */
    private double TOLERANCE_DEGREES = 1e-6;


    public void testConstructor() {
        Polyline polyline = createPolylineABC();
        assertNotNull(polyline);
    }

    public void testGetVertexes() {
        Polyline polyline = createPolylineABC();
        List<LatLng> vertexes = polyline.getVertexes();
        assertNotNull(vertexes);
        // The vertices are compared with LatLng equality, in the order A, B, C in which the
        // factory added them.
        assertEquals(vertexes.get(0),A);
        assertEquals(vertexes.get(1),B);
        assertEquals(vertexes.get(2),C);
    }

    public void testVertexCount() {
        Polyline polyline = createPolylineABC();
        // Three vertices were added, so the count must be 3.
        assertEquals(3,polyline.vertexCount());
    }

    public void testGetVertexAsLatLng() {
        Polyline polyline = createPolylineABC();
        LatLng vertex = polyline.getVertexAsLatLng(0);
        assertNotNull(vertex);
        assertEquals(vertex.getLatitude(), A.getLatitude(), TOLERANCE_DEGREES);
        assertEquals(vertex.getLongitude(), A.getLongitude(),TOLERANCE_DEGREES);
    }

    public void testGetVertexAsXYPoint() {
        Polyline polyline = createPolylineABC();
        XYPoint vertex = polyline.getVertexAsXYPoint(1);
        assertNotNull(vertex);
        // Index 1 is B, so Y must be B's latitude -33.767829 and X its longitude 150.781666.
        assertEquals(-33.767829, vertex.getY(),TOLERANCE_DEGREES);
        assertEquals(150.781666, vertex.getX(),TOLERANCE_DEGREES);
        // This also compares against B's own XY conversion, so the polyline's conversion and
        // LatLng's conversion must agree.
        assertEquals(B.toXYPoint().getX(), vertex.getX(),TOLERANCE_DEGREES);
        assertEquals(B.toXYPoint().getY(), vertex.getY(),TOLERANCE_DEGREES);
    }

    private Polyline createPolylineABC() {
        // The list order fixes the indexes: 0 is A, 1 is B, 2 is C.
        LinkedList<LatLng> vertexes = new LinkedList<LatLng>();
        vertexes.add(A);
        vertexes.add(B);
        vertexes.add(C);
        return new Polyline(vertexes);
    }
}
