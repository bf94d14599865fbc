/*
 * Checks that a UnilateralSpeedRestriction returns the default and conditional limits it was built
 * with, and reports a school zone when given the SCHOOL type.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.UnilateralSpeedRestriction;

import junit.framework.Assert;

public class TestUnilateralSpeedRestriction extends BaseTestCase {

    public void testConstructor() {

        Assert.assertNotNull(createUsr());
    }

    public void testGetDefaultSpeedLimit() {

        Assert.assertEquals(50, createUsr().getDefaultSpeedLimit());
    }

    public void testGetConditionalSpeedLimit() {

        Assert.assertEquals(40, createUsr().getConditionalSpeedLimit());
    }

    public void testIsSchoolZone() {

        Assert.assertTrue(createUsr().isSchoolZone());
    }

    private UnilateralSpeedRestriction createUsr() {
        // Arguments are the default limit 50, the conditional limit 40 and the zone type; each
        // test gets a fresh instance.
        return new UnilateralSpeedRestriction(50, 40, SpeedZoneType.SCHOOL);
    }

}
