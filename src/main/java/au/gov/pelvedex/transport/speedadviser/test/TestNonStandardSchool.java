/*
 * Checks that a school with its own zone-operation rules keeps its id, its name, the set of zone
 * ids it covers and its periods of operation. It also checks that a period operates at both its
 * start and end minutes. A single factory builds a fresh school for every test from the class
 * constants: two zone ids and one 07:30–09:30 period.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.geo.NonStandardSchool;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolZonePeriodOfOperation;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;

import java.util.HashSet;
import java.util.Set;

/**
 * JUnit Test cases for NonStandardSchool class, which represents a school with special speed zone operation rules.
 */
public class TestNonStandardSchool extends BaseTestCase{

    /**
     * These constants feed both the factory and the assertions, so changing a value keeps the two
     * in step.
     */
    private static final int NON_STANDARD_SCHOOL_ID = 13;
    private static final String NON_STANDARD_SCHOOL_NAME = "School Of Rock";
    private static final long SCHOOL_ZONE_ID_1 = 1000;
    private static final long SCHOOL_ZONE_ID_2 = 1001;
    private static final TimeOfDay SCHOOL_ZONE_START_TIME = TimeOfDay.valueOf("07:30");
    private static final TimeOfDay SCHOOL_ZONE_END_TIME = TimeOfDay.valueOf("09:30");

    public void testConstructor() {
        NonStandardSchool school = createNonStandardSchool();
        assertNotNull(school);
    }

    public void testGetId() {
        assertEquals(NON_STANDARD_SCHOOL_ID, createNonStandardSchool().getId());
    }

    public void testGetSchoolName() {
        assertEquals(NON_STANDARD_SCHOOL_NAME, createNonStandardSchool().getSchoolName());
    }

    public void testGetZoneIds() {
        NonStandardSchool school = createNonStandardSchool();
        Set<Long> zoneIds = school.getZoneIds();
        // Two distinct ids were added, so the set must hold exactly two; the same id added twice
        // would collapse into one entry.
        assertEquals(2,zoneIds.size());
        assertTrue(zoneIds.contains(SCHOOL_ZONE_ID_1));
        assertTrue(zoneIds.contains(SCHOOL_ZONE_ID_2));
    }

    public void testToString() {
        NonStandardSchool school = createNonStandardSchool();
        assertNotNull(school.toString());
    }

    public void testGetOperatingTimePeriods() {
        NonStandardSchool school = createNonStandardSchool();
        Set<SchoolZonePeriodOfOperation> opTimes = school.getOperatingTimePeriods();
        assertNotNull(opTimes);
        // Only one period was added, so the set's first element from the iterator is that
        // 07:30–09:30 period.
        assertEquals(1,opTimes.size());

        SchoolZonePeriodOfOperation op = opTimes.iterator().next();
        // Boundary trace: 07:30 and 09:30, the period's own start and end, must count as
        // operating. 07:29 and 09:31, one minute outside, must not.
        assertTrue(op.isOperatingAtTime(TimeOfDay.valueOf("07:30")));
        assertTrue(op.isOperatingAtTime(TimeOfDay.valueOf("07:31")));
        assertTrue(op.isOperatingAtTime(TimeOfDay.valueOf("09:30")));
        assertFalse(op.isOperatingAtTime(TimeOfDay.valueOf("07:29")));
        assertFalse(op.isOperatingAtTime(TimeOfDay.valueOf("09:31")));
    }

    private NonStandardSchool createNonStandardSchool() {
        // The long constants are boxed to Long on add, so the contains checks in the test match
        // them by value.
        Set<Long> zoneIds = new HashSet<Long>();
        zoneIds.add(SCHOOL_ZONE_ID_1);
        zoneIds.add(SCHOOL_ZONE_ID_2);

        SchoolZonePeriodOfOperation operTime = new SchoolZonePeriodOfOperation(SCHOOL_ZONE_START_TIME, SCHOOL_ZONE_END_TIME);
        Set<SchoolZonePeriodOfOperation> opTimes = new HashSet<SchoolZonePeriodOfOperation>();
        opTimes.add(operTime);
        // Arguments go in the order id, zone ids, name, periods.
        return new NonStandardSchool(NON_STANDARD_SCHOOL_ID,zoneIds,NON_STANDARD_SCHOOL_NAME, opTimes);
    }
}
