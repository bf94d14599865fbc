/*
 * Checks that a look-ahead result, built from a speed zone, a travel direction and a distance,
 * reports the zone type and conditional speed of the side it looked at. Equal inputs must give
 * equal results with equal hash codes, and different inputs must not. Two private factories build
 * fresh objects, so no test sees another's result.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.db.LookAheadResult;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.geo.UnilateralSpeedRestriction;
import au.gov.pelvedex.transport.speedadviser.match.geom.Polyline;

import java.util.LinkedList;

/**
 * JUnit Test cases for LookAheadResult class, which represents the result of speed zone lookahead operations.
 */
public class TestLookAheadResult extends BaseTestCase{

    public void testConstructor() {
        LookAheadResult lar = createLar();
        assertNotNull(lar);
    }

    public void testLookedAtZoneType() {
        LookAheadResult lar = createLar();
        // The expected SCHOOL type, like the expected speed 40 below, matches only the second
        // restriction passed to the zone. That zone is paired with a BACKWARD look-ahead in
        // createLar.
        assertEquals(SpeedZoneType.SCHOOL,lar.lookedAtZoneType());
    }

    public void testLookedAtConditionalSpeed() {
        LookAheadResult lar = createLar();
        assertEquals(40,lar.lookedAtConditionalSpeed());
    }

    public void testSameLarIsEqual() {
        LookAheadResult lar1 = createLar();
        LookAheadResult lar2 = createLar();

        // Two separately built results with identical arguments must be equal, so equality must
        // compare contents rather than object identity.
        assertEquals(lar1, lar2);
        assertEquals(lar1.hashCode(), lar2.hashCode());
    }

    public void testDifferentLarIsNotEqual() {
        LookAheadResult lar1 = createLar();
        LookAheadResult lar2 = createDifferentLar();

        assertFalse(lar1.equals(lar2));
        // Against createLar, the other result differs in zone id, name, both long ids, the second
        // restriction and the travel direction.
        assertTrue(lar1.hashCode() != lar2.hashCode());
    }

    private LookAheadResult createLar() {
        // An empty vertex list is enough here, because none of these assertions reads the zone's
        // geometry.
        Polyline emptyPolyline = new Polyline(new LinkedList<>());

        SpeedZone zone = new SpeedZone(1000L, "Zone Name", TravelDirection.BOTH, 2000L, 2001L,
                new UnilateralSpeedRestriction(50,-1,SpeedZoneType.NORMAL),
                new UnilateralSpeedRestriction(50,40,SpeedZoneType.SCHOOL),
                false,false, emptyPolyline);
        LookAheadResult lar = new LookAheadResult(zone,TravelDirection.BACKWARD,100.0);
        return lar;
    }

    private LookAheadResult createDifferentLar() {
        Polyline emptyPolyline = new Polyline(new LinkedList<>());

        SpeedZone zone = new SpeedZone(1001L, "Other zone", TravelDirection.BOTH, 3000L, 3001L,
                new UnilateralSpeedRestriction(50,-1,SpeedZoneType.NORMAL),
                new UnilateralSpeedRestriction(50,-1,SpeedZoneType.NORMAL),
                false,false,emptyPolyline);
        LookAheadResult lar = new LookAheadResult(zone,TravelDirection.FORWARD,100.0);
        return lar;
    }
}
