/*
 * Checks the score TopologyWeightingFactor gives a pair of candidate match points, previous and
 * current, from how their speed zones and travel directions relate. Five zones are looked up by id
 * in the supplied database, and each test pairs two of them with chosen directions. The expected
 * scores are 30 for the same zone and direction, and 20 for a zone reachable from the previous one
 * in the same direction. The score is 0 with no previous point, with an unconnected zone, or with
 * a neighbouring zone travelled the other way.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;
import au.gov.pelvedex.transport.speedadviser.match.weight.TopologyWeightingFactor;

import junit.framework.Assert;

public class TestTopologyWeightingFactor extends BaseTestCase {

    private final TopologyWeightingFactor factor = new TopologyWeightingFactor();

    private final SpeedZone australiaStNth;
    private final SpeedZone australiaStSth;
    private final SpeedZone adelaideStEast;
    private final SpeedZone adelaideStWest;
    private final SpeedZone edmondsonAv;

    public TestTopologyWeightingFactor(SpatialDatabase db) {

        // These ids must exist in the loaded database; the tests rely on the two Australia St
        // zones being joined and on Edmondson Av not being connected to the northern one.
        australiaStNth = db.findZone(20360002764108L);
        australiaStSth = db.findZone(20360003302446L);
        adelaideStEast = db.findZone(20360002373088L);
        adelaideStWest = db.findZone(20360002905775L);
        edmondsonAv = db.findZone(20360002707621L);
    }

    public void testName() {

        Assert.assertEquals("Topology", factor.name());
    }

    public void testNoPrevMatchPointGivesZeroWeight() {

        CandidateMatchPoint current = createCMP(australiaStNth,
                TravelDirection.FORWARD);

        // Weights are floats, so both sides are rounded to whole numbers before comparing instead
        // of using a tolerance.
        Assert.assertEquals(Math.round(0f), Math.round(factor.weight(null, current)));
    }

    public void testSameSpeedZoneGivesMaxWeight() {

        CandidateMatchPoint previous = createCMP(australiaStNth,
                TravelDirection.FORWARD);

        CandidateMatchPoint current = createCMP(australiaStNth,
                TravelDirection.FORWARD);

        Assert.assertEquals(Math.round(30f), Math.round(factor.weight(previous, current)));
    }

    public void testTraversibleZones() {

        CandidateMatchPoint previous = createCMP(australiaStNth,
                TravelDirection.FORWARD);

        CandidateMatchPoint current = createCMP(australiaStSth,
                TravelDirection.FORWARD);

        Assert.assertEquals(Math.round(20f), Math.round(factor.weight(previous, current)));
    }

    public void testNonTraversibleUnconnectedZones() {

        CandidateMatchPoint previous = createCMP(australiaStNth,
                TravelDirection.FORWARD);

        CandidateMatchPoint current = createCMP(edmondsonAv,
                TravelDirection.FORWARD);

        Assert.assertEquals(Math.round(0f), Math.round(factor.weight(previous, current)));
    }

    public void testNonTraversibleAdjacentZones() {

        CandidateMatchPoint previous = createCMP(australiaStNth,
                TravelDirection.FORWARD);

        // Same zone pair as the traversable case; only the direction flips to BACKWARD, which
        // drops the expected weight from 20 to 0.
        CandidateMatchPoint current = createCMP(australiaStSth,
                TravelDirection.BACKWARD);

        Assert.assertEquals(Math.round(0f), Math.round(factor.weight(previous, current)));
    }

    /**
     * Fills just the two fields these tests vary, leaving every other field of the new match point
     * at its default value.
     */
    private CandidateMatchPoint createCMP(SpeedZone zone, TravelDirection heading) {

        CandidateMatchPoint tempCMP = new CandidateMatchPoint();
        tempCMP.speedZone = zone;
        tempCMP.travelDirection = heading;

        return tempCMP;
    }

}
