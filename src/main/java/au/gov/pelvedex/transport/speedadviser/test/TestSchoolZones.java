/*
 * Checks whether two speed zones looked up by id count as school zones in operation on a given day
 * and time. The zone held by STD_SCHOOL_ZONE_ID is expected to run in a morning window of
 * 08:00–09:30 and an afternoon window of 14:30–16:00. The zone held by NON_STD_SCHOOL_ZONE_ID
 * follows different hours that start at 07:00. Every operation check passes the zone, the flag
 * true, a day, a time and SchoolZoneEnforcementMode.NOW to isSchoolZoneInOperation, so a change to
 * that signature touches every test. The results rely on the injected database holding both zones
 * and a school calendar that covers the dates used.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.SchoolZoneEnforcementMode;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import junit.framework.Assert;

public class TestSchoolZones extends BaseTestCase {
	/**
	 * Zone ids as stored in the database; the first two tests check that findZone returns a zone
	 * for each, and the other tests use the result without a null check.
	 */
	private static final long STD_SCHOOL_ZONE_ID = 20360010212263L;
	private static final long NON_STD_SCHOOL_ZONE_ID = 20360010488608L;
	private final SpatialDatabase db;

	public TestSchoolZones(SpatialDatabase db) {
		this.db = db;
	}

	public void testFindStdSchoolZone() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		Assert.assertNotNull(zone);
	}

	public void testFindNonStdSchoolZone() {
		SpeedZone zone = db.findZone(NON_STD_SCHOOL_ZONE_ID);
		Assert.assertNotNull(zone);
	}

	public void testNonStdSchoolZoneInOperation() {
		SpeedZone zone = db.findZone(NON_STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("13-10-2025"); // Monday
		TimeOfDay time = TimeOfDay.valueOf("07:00");
		// 07:00 is in operation for this zone and 06:59 is not, so its period starts at 07:00
		// inclusive.
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testNonStdSchoolZoneBeforeOperatingHours() {
		SpeedZone zone = db.findZone(NON_STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("13-10-2025"); // Monday
		TimeOfDay time = TimeOfDay.valueOf("06:59");
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testNonStdSchoolZoneAfterOperatingHours() {
		SpeedZone zone = db.findZone(NON_STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("13-10-2025"); // Monday
		TimeOfDay time = TimeOfDay.valueOf("15:31");
		// 15:31 is already outside, so this zone's period ends before that minute.
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testStdSchoolZoneInOperation() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("13-10-2025"); // Monday
		TimeOfDay time = TimeOfDay.valueOf("09:00");
		// 09:00 and 15:00 fall in the morning and afternoon windows on a day the calendar tests
		// treat as a school day.
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));

		time = TimeOfDay.valueOf("15:00");
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testStdSchoolZoneBeforeOperatingHours() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("12-02-2025"); // Wednesday
		TimeOfDay time = TimeOfDay.valueOf("07:00");
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));

		// 13:00 lies in the gap between the morning and afternoon windows rather than before
		// either of them, and the test still expects false.
		time = TimeOfDay.valueOf("13:00");
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testStdSchoolZoneAfterOperatingHours() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("12-02-2025"); // Wednesday
		TimeOfDay time = TimeOfDay.valueOf("10:00");
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));

		// 10:00 comes after the morning window and 17:00 after the afternoon one.
		time = TimeOfDay.valueOf("17:00");
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testSchoolZoneOnWeekend() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("15-02-2025"); // Saturday
		TimeOfDay time = TimeOfDay.valueOf("09:00");
		// 09:00 would match the morning window, so the false result here comes from the day alone.
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));

		day = DayOfYear.valueOf("16-02-2025"); // Sunday
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testSchoolZoneOnPublicHoliday() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("26-01-2024"); // Australia Day
		TimeOfDay time = TimeOfDay.valueOf("09:00");
		// This is the same 09:00 that passes on a school day, so the holiday alone must switch the
		// zone off.
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day, time,
				SchoolZoneEnforcementMode.NOW));
	}

	public void testInitDefaultNSWSchoolZoneOperatingTimes() {
		SpeedZone zone = db.findZone(STD_SCHOOL_ZONE_ID);
		DayOfYear day = DayOfYear.valueOf("12-02-2025"); // Wednesday
		// Walks each edge of both windows at minute steps: 07:59/08:00, 09:30/09:31, 14:29/14:30
		// and 16:00/16:01, with both bounds of each window inclusive.
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("07:59"), SchoolZoneEnforcementMode.NOW));
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("08:00"), SchoolZoneEnforcementMode.NOW));
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("09:30"), SchoolZoneEnforcementMode.NOW));
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("09:31"), SchoolZoneEnforcementMode.NOW));

		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("14:29"), SchoolZoneEnforcementMode.NOW));
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("14:30"), SchoolZoneEnforcementMode.NOW));
		Assert.assertTrue(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("16:00"), SchoolZoneEnforcementMode.NOW));
		Assert.assertFalse(db.isSchoolZoneInOperation(zone, true, day,
				TimeOfDay.valueOf("16:01"), SchoolZoneEnforcementMode.NOW));
	}
}
