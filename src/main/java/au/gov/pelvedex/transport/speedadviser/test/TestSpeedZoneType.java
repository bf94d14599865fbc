/*
 * Checks that decoding each SpeedZoneType's code returns that same constant, so every code
 * round-trips.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;

import junit.framework.Assert;

public class TestSpeedZoneType extends BaseTestCase {

    public void testDecode() {
        for (SpeedZoneType s : SpeedZoneType.values()) {
            Assert.assertEquals(SpeedZoneType.decode(s.getCode()), s);
        }
    }
}
