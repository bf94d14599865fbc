/*
 * Checks the "Proximity" weighting factor's score for a candidate match point, which varies only
 * with the point's distance from the track point. The first argument to weight is passed as null,
 * so these expectations must hold without it. The expected values trace a curve: 105 at distance
 * 0, falling by 0.5 per unit to 100 at 10, then falling by about 1.43 per unit to 0 at 80.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;
import au.gov.pelvedex.transport.speedadviser.match.weight.ProximityWeightingFactor;

public class TestProximityWeightingFactor extends BaseTestCase {

    private final ProximityWeightingFactor factor = new ProximityWeightingFactor();

    public void testName(){
        assertEquals("Proximity",factor.name());
    }

    public void testZeroDistanceGivesMaxWeight() {
        CandidateMatchPoint cmp = createCMPWithDistanceFromTrackPoint(0.0);
        double expected = 105.0;
        double actual = factor.weight(null, cmp);
        // Both sides are rounded to whole numbers, so the weight only has to land within about
        // half a unit; an actual 104.6 would still pass as 105.
        assertEquals(Math.round(expected),Math.round(actual));
    }

    public void testHalfMinDistance() {
        CandidateMatchPoint cmp = createCMPWithDistanceFromTrackPoint(5.0);
        double expected = 102.5;
        double actual = factor.weight(null, cmp);
        assertEquals(Math.round(expected),Math.round(actual));
    }

    public void testMinDistance() {
        CandidateMatchPoint cmp = createCMPWithDistanceFromTrackPoint(10.0);
        double expected = 100.0;
        double actual = factor.weight(null, cmp);
        assertEquals(Math.round(expected),Math.round(actual));
    }

    public void testHalfwayBetweenMinAndMaxDistance() {
        CandidateMatchPoint cmp = createCMPWithDistanceFromTrackPoint(45);
        // 45 is midway between 10 and 80, so the weight falls halfway from 100 to 0, giving 50.
        double expected = 50.0;
        double actual = factor.weight(null, cmp);
        assertEquals(Math.round(expected),Math.round(actual));
    }

    public void testMaxDistance() {
        CandidateMatchPoint cmp = createCMPWithDistanceFromTrackPoint(80);
        double expected = 0.0;
        double actual = factor.weight(null, cmp);
        assertEquals(Math.round(expected),Math.round(actual));
    }

    private CandidateMatchPoint createCMPWithDistanceFromTrackPoint(double distance) {
        // Only distanceFromTrackPoint is set, by writing the field directly; every other field
        // keeps its default.
        CandidateMatchPoint cmp = new CandidateMatchPoint();
        cmp.distanceFromTrackPoint = distance;
        return cmp;
    }
}
