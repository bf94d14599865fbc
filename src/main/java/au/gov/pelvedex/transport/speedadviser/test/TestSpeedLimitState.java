/*
 * Checks SpeedLimitState's constructors, clear() and copy(). Each constructor tested here that
 * takes no speeds is expected to leave both the prevailing and nominal limits at -1. The reason is
 * expected to be DUE_TO_UNKNOWN and the zone type ZONE_TYPE_UNKNOWN unless a value for it is
 * passed in. clear() is expected to return a fully set state to those defaults, and copy() to take
 * all four values from its source.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitReason;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitState;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;

import junit.framework.Assert;

public class TestSpeedLimitState extends BaseTestCase
{
	public void testDefaultConstructor()
	{
		SpeedLimitState s = new SpeedLimitState();
		Assert.assertEquals(s.getPrevailingSpeedLimitKph(),  -1);
		Assert.assertEquals(s.getNominalSpeedLimitKph(), -1);
		// With no reason given, the state is expected to report DUE_TO_UNKNOWN.
		Assert.assertEquals(s.getReason(), SpeedLimitReason.DUE_TO_UNKNOWN);
		Assert.assertEquals(s.getSpeedZoneType(), SpeedZoneType.ZONE_TYPE_UNKNOWN);
	}

	public void testInitWithSpeedZoneType()
	{
		SpeedLimitState s = new SpeedLimitState(SpeedZoneType.SCHOOL);
		Assert.assertNotNull(s);
		Assert.assertEquals(s.getPrevailingSpeedLimitKph(),  -1);
		Assert.assertEquals(s.getNominalSpeedLimitKph(), -1);
		Assert.assertEquals(s.getReason(), SpeedLimitReason.DUE_TO_UNKNOWN);
		// Passing only a zone type sets that field and leaves the speeds and reason at their
		// defaults.
		Assert.assertEquals(s.getSpeedZoneType(), SpeedZoneType.SCHOOL);
	}

	public void testInitWithReason()
	{
		SpeedLimitState s = new SpeedLimitState(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION);
		Assert.assertNotNull(s);
		Assert.assertEquals(s.getPrevailingSpeedLimitKph(),  -1);
		Assert.assertEquals(s.getNominalSpeedLimitKph(), -1);
		Assert.assertEquals(s.getReason(), SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION);
		// Passing only a reason leaves the zone type at ZONE_TYPE_UNKNOWN.
		Assert.assertEquals(s.getSpeedZoneType(), SpeedZoneType.ZONE_TYPE_UNKNOWN);
	}

	public void testInitWithReasonAndSpeedZoneType()
	{
		SpeedLimitState s = new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
				SpeedZoneType.SCHOOL);
		Assert.assertNotNull(s);
		Assert.assertEquals(s.getPrevailingSpeedLimitKph(),  -1);
		Assert.assertEquals(s.getNominalSpeedLimitKph(), -1);
		Assert.assertEquals(s.getReason(), SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION);
		Assert.assertEquals(s.getSpeedZoneType(), SpeedZoneType.SCHOOL);
	}

	public void testClear()
	{
		// The arguments are prevailing limit, nominal limit, reason and zone type in that order,
		// as testCopy shows: 100 comes back as the prevailing limit and 110 as the nominal one.
		SpeedLimitState s = new SpeedLimitState(100, 110,
				SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION,
				SpeedZoneType.VARIABLE);

		Assert.assertNotNull(s);
		s.clear();
		// clear() resets the same object in place, so the values below are read from the instance
		// built above.
		Assert.assertNotNull(s);
		Assert.assertEquals(-1, s.getPrevailingSpeedLimitKph());
		Assert.assertEquals(-1, s.getNominalSpeedLimitKph());
		Assert.assertEquals(SpeedLimitReason.DUE_TO_UNKNOWN, s.getReason());
		Assert.assertEquals(SpeedZoneType.ZONE_TYPE_UNKNOWN, s.getSpeedZoneType());
	}

	public void testCopy()
	{
		SpeedLimitState source = new SpeedLimitState(100, 110,
				SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION,
				SpeedZoneType.VARIABLE);
		// The target starts with every field at its default, so each value asserted below must
		// have come from source.
		SpeedLimitState s = new SpeedLimitState();

		s.copy(source);

		Assert.assertEquals(100, s.getPrevailingSpeedLimitKph());
		Assert.assertEquals(110, s.getNominalSpeedLimitKph());
		Assert.assertEquals(SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION, s.getReason());
		Assert.assertEquals(SpeedZoneType.VARIABLE, s.getSpeedZoneType());
	}
}
