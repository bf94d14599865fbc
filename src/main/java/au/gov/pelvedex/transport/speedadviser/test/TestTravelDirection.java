/*
 * Fixes the TravelDirection text codes and its reversal rule: FORWARD and BACKWARD swap, while
 * BOTH and NEITHER each map to themselves.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;

import junit.framework.Assert;

public class TestTravelDirection extends BaseTestCase {

    public void testReverse() {

        Assert.assertEquals(TravelDirection.BACKWARD,
                TravelDirection.FORWARD.reverse());

        Assert.assertEquals(TravelDirection.FORWARD,
                TravelDirection.BACKWARD.reverse());

        Assert.assertEquals(TravelDirection.BOTH, TravelDirection.BOTH.reverse());

        Assert.assertEquals(TravelDirection.NEITHER, TravelDirection.NEITHER.reverse());
    }

    public void testDecode() {
        // decode is the inverse of getCode for all four directions: "FT", "TF", "N", and the empty
        // string for BOTH.
        Assert.assertEquals(TravelDirection.BACKWARD, TravelDirection.decode("TF"));
        Assert.assertEquals(TravelDirection.FORWARD, TravelDirection.decode("FT"));
        Assert.assertEquals(TravelDirection.NEITHER, TravelDirection.decode("N"));
        Assert.assertEquals(TravelDirection.BOTH, TravelDirection.decode(""));

    }

    public void testGetCode() {
        Assert.assertEquals("FT", TravelDirection.FORWARD.getCode());
        Assert.assertEquals("TF", TravelDirection.BACKWARD.getCode());
        Assert.assertEquals("N", TravelDirection.NEITHER.getCode());
        Assert.assertEquals("", TravelDirection.BOTH.getCode());
    }

}
