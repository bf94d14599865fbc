/*
 * Exercises SpeedLimitStateMachine against a live SpatialDatabase and a MockAnnouncer, checking
 * its stages one at a time and then together. The apply tests hand a SpeedLimitState to a single
 * constraint step and read back its nominal limit, prevailing limit and reason. The announce tests
 * pass an old and a new state and check which sound resource ids the announcer recorded. The
 * nextState tests run a whole transition from a MapMatch and check both the sounds and the
 * returned state. The announcer is one shared instance, so each announcement test clears its
 * history before the call it checks.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.SchoolZoneEnforcementMode;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitReason;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitState;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitStateMachine;
import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.MapMatch;
import au.gov.pelvedex.transport.speedadviser.match.geom.Bearing;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;

import junit.framework.Assert;

/**
 * Takes its collaborators through the constructor rather than creating them, so whoever runs it
 * must supply a database that holds the fixed zone ids looked up below.
 */
public class TestSpeedLimitStateMachine extends BaseTestCase {

    /**
     * Source of the zones found by id, and also handed to every SpeedLimitStateMachine built in
     * these tests.
     */
    private final SpatialDatabase database;

    /**
     * Like the context, used in this class only to build the announcer.
     */
    private final Config config;

    private final Context context;

    /**
     * Shared by all tests, so anything it recorded earlier stays until clearHistory is called;
     * said and saidNothing read that record.
     */
    private final MockAnnouncer announcer;

    public TestSpeedLimitStateMachine(SpatialDatabase database, Context context, Config config,
            User user) {
        this.database = database;
        this.config = config;
        this.context = context;

        // The user given here configures only the announcer; each test builds its own User for the
        // machine, so the two can differ in licence or vehicle type.
        this.announcer = new MockAnnouncer(context, config, user);
    }

    /**
     * After a full licence is applied, a default-constructed state still reads -1 for both limits
     * with reason DUE_TO_UNKNOWN, so a full licence adds no cap and sets no reason.
     */
    public void testApplyFullLicenceConstraints() {
        SpeedLimitState state = new SpeedLimitState();
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applyLicenceConstraints(state);
        Assert.assertEquals(-1, state.getNominalSpeedLimitKph());
        Assert.assertEquals(-1, state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_UNKNOWN, state.getReason());
    }

    /**
     * Learner case: the nominal 90 stays as given while the prevailing limit is capped to 80 and
     * the reason switches to the state-wide licence restriction, so the cap changes only the
     * prevailing value.
     */
    public void testApplyLearnerLicenceConstraints() {
        SpeedLimitState state = new SpeedLimitState(90, 90, SpeedLimitReason.DUE_TO_UNKNOWN,
                SpeedZoneType.NORMAL);
        User user = new User(LicenceType.LEARNER, VehicleType.LIGHT, RecordingType.NOT_RECORDING,
                AlertType.FEMALE_VOICE);
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applyLicenceConstraints(state);
        Assert.assertEquals(80, state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION,
                state.getReason());
        Assert.assertEquals(90, state.getNominalSpeedLimitKph());
    }

    /**
     * P1 case: a 100 road is capped to 90 prevailing, with the nominal 100 kept.
     */
    public void testApplyP1LicenceConstraints() {
        SpeedLimitState state = new SpeedLimitState(100, 100, SpeedLimitReason.DUE_TO_UNKNOWN,
                SpeedZoneType.NORMAL);
        User user = new User(LicenceType.P1, VehicleType.LIGHT, RecordingType.NOT_RECORDING,
                AlertType.FEMALE_VOICE);
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applyLicenceConstraints(state);
        Assert.assertEquals(90, state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(100, state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION,
                state.getReason());
    }

    /**
     * P2 case: a 110 road is capped to 100 prevailing, one step above the P1 cap, with the nominal
     * 110 kept.
     */
    public void testApplyP2LicenceConstraints() {
        SpeedLimitState state = new SpeedLimitState(110, 110, SpeedLimitReason.DUE_TO_UNKNOWN,
                SpeedZoneType.NORMAL);
        User user = new User(LicenceType.P2, VehicleType.LIGHT, RecordingType.NOT_RECORDING,
                AlertType.FEMALE_VOICE);
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applyLicenceConstraints(state);
        Assert.assertEquals(100, state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(110, state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION,
                state.getReason());
    }

    /**
     * A light vehicle adds no cap: 90 goes in and 90 comes out, and the reason stays
     * DUE_TO_UNKNOWN instead of being set to a vehicle reason.
     */
    public void testApplyLightVehicleConstraints() {
        SpeedLimitState state = new SpeedLimitState(90, 90, SpeedLimitReason.DUE_TO_UNKNOWN,
                SpeedZoneType.NORMAL);
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applyVehicleConstraints(state);
        Assert.assertEquals(90, state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(90, state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_UNKNOWN, state.getReason());
    }

    /**
     * Heavy vehicle on a 110 road in a HEAVY_VEHICLE zone: prevailing drops to 100, nominal stays
     * 110, and the reason becomes the state-wide vehicle restriction.
     */
    public void testApplyHeavyVehicleConstraints() {
        SpeedLimitState state = new SpeedLimitState(110, 110, SpeedLimitReason.DUE_TO_UNKNOWN,
                SpeedZoneType.HEAVY_VEHICLE);
        User user = createUserFullHeavy();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applyVehicleConstraints(state);
        Assert.assertEquals(100, state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(110, state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION,
                state.getReason());
    }

    /**
     * Looks up a fixed zone and matches it in the FORWARD direction, so the forward speed
     * restriction is the one the expected values are read from. The NORMAL assertion checks the
     * fixture itself; the machine must then set both limits to the zone's default, replacing the
     * 100 in the incoming state, with reason DUE_TO_NO_OTHER_RESTRICTIONS.
     */
    public void testApplyNormalSpeedZoneConstraints() {
        Long speedZoneId = Long.valueOf(20360011019053L);
        SpeedZone zone = database.findZone(speedZoneId.longValue());
        MapMatch result = new MapMatch(zone, TravelDirection.FORWARD, null,
                new Bearing(190), 245);
        // The incoming state is seeded with the zone's own forward zone type, so only the limits
        // and the reason are left for the step to change.
        SpeedLimitState state = new SpeedLimitState(100, 100, SpeedLimitReason.DUE_TO_UNKNOWN,
                zone.getForwardSpeedRestriction().getSpeedZoneType());
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applySpeedZoneConstraints(result, state, SchoolZoneEnforcementMode.FORCE_ON);
        Assert.assertEquals(SpeedZoneType.NORMAL,
                zone.getForwardSpeedRestriction().getSpeedZoneType());
        Assert.assertEquals(zone.getForwardSpeedRestriction().getDefaultSpeedLimit(),
                state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(zone.getForwardSpeedRestriction().getDefaultSpeedLimit(),
                state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS, state.getReason());
    }

    /**
     * School zone under FORCE_ON: prevailing becomes the restriction's conditional limit while
     * nominal becomes its default limit, so unlike the normal zone the two limits can differ, and
     * the reason is the active zone-specific restriction.
     */
    public void testApplyOperatingStandardSchoolZoneConstraints() {
        Long speedZoneId = Long.valueOf(20360012491271L);
        SpeedZone zone = database.findZone(speedZoneId.longValue());
        MapMatch result = new MapMatch(zone, TravelDirection.FORWARD, null,
                new Bearing(190), 100);
        SpeedLimitState state = new SpeedLimitState(60, 60, SpeedLimitReason.DUE_TO_UNKNOWN,
                zone.getForwardSpeedRestriction().getSpeedZoneType());
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applySpeedZoneConstraints(result, state, SchoolZoneEnforcementMode.FORCE_ON);
        Assert.assertEquals(SpeedZoneType.SCHOOL,
                zone.getForwardSpeedRestriction().getSpeedZoneType());
        Assert.assertEquals(zone.getForwardSpeedRestriction().getConditionalSpeedLimit(),
                state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(zone.getForwardSpeedRestriction().getDefaultSpeedLimit(),
                state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                state.getReason());
    }

    /**
     * Variable zone: both limits come out as the restriction's default limit, yet the reason is
     * the active zone-specific restriction, not DUE_TO_NO_OTHER_RESTRICTIONS as for a normal zone.
     */
    public void testVariableSpeedLimitZoneConstraints() {
        Long speedZoneId = Long.valueOf(20360012605398L);
        SpeedZone zone = database.findZone(speedZoneId.longValue());
        MapMatch result = new MapMatch(zone, TravelDirection.FORWARD, null,
                new Bearing(280), 150);
        SpeedLimitState state = new SpeedLimitState(100, 100, SpeedLimitReason.DUE_TO_UNKNOWN,
                zone.getForwardSpeedRestriction().getSpeedZoneType());
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.applySpeedZoneConstraints(result, state, SchoolZoneEnforcementMode.FORCE_ON);
        Assert.assertEquals(SpeedZoneType.VARIABLE,
                zone.getForwardSpeedRestriction().getSpeedZoneType());
        Assert.assertEquals(zone.getForwardSpeedRestriction().getDefaultSpeedLimit(),
                state.getPrevailingSpeedLimitKph());
        Assert.assertEquals(zone.getForwardSpeedRestriction().getDefaultSpeedLimit(),
                state.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                state.getReason());
    }

    /**
     * Moving from a NORMAL state into an active VARIABLE zone should play the variable-zone clip;
     * clearing first stops a clip from an earlier test from satisfying said().
     */
    public void testStartVariableZoneAnnouncement() {
        announcer.clearHistory();
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.announceStartNewZone(
                new SpeedLimitState(SpeedZoneType.NORMAL),
                new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                        SpeedZoneType.VARIABLE));
        Assert.assertTrue(announcer.said(R.raw.sally_variable_speed_limit_zone));
    }

    /**
     * Entering an active SCHOOL zone from NORMAL should play the school-zone clip.
     */
    public void testStartSchoolZoneAnnouncement() {
        User user = createUserFullLight();
        announcer.clearHistory();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.announceStartNewZone(
                new SpeedLimitState(SpeedZoneType.NORMAL),
                new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                        SpeedZoneType.SCHOOL));
        Assert.assertTrue(announcer.said(R.raw.sally_school_zone));
    }

    /**
     * For a full-licence heavy-vehicle user, entering an active HEAVY_VEHICLE zone plays the
     * truck-and-bus clip.
     */
    public void testStartHeavyVehicleZoneAnnouncement() {
        User user = createUserFullHeavy();
        announcer.clearHistory();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.announceStartNewZone(
                new SpeedLimitState(SpeedZoneType.NORMAL),
                new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                        SpeedZoneType.HEAVY_VEHICLE));
        Assert.assertTrue(announcer.said(R.raw.sally_truck_and_bus_zone));
    }

    /**
     * announceEndOldZone takes the old state first and the new one second; leaving an active
     * SCHOOL zone for NORMAL plays the end-of-school-zone clip.
     */
    public void testEndSchoolZoneAnnouncement() {
        User user = createUserFullLight();
        announcer.clearHistory();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.announceEndOldZone(
                new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                        SpeedZoneType.SCHOOL),
                new SpeedLimitState(SpeedZoneType.NORMAL));
        Assert.assertTrue(announcer.said(R.raw.sally_end_school_zone));
    }

    /**
     * Leaving an active HEAVY_VEHICLE zone for NORMAL, as a heavy-vehicle user, plays the
     * end-of-truck-and-bus-zone clip.
     */
    public void testEndHeavyVehicleZoneAnnouncement() {
        User user = createUserFullHeavy();
        announcer.clearHistory();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.announceEndOldZone(
                new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                        SpeedZoneType.HEAVY_VEHICLE),
                new SpeedLimitState(SpeedZoneType.NORMAL));
        Assert.assertTrue(announcer.said(R.raw.sally_end_truck_and_bus_zone));
    }

    /**
     * Leaving an active VARIABLE zone for NORMAL plays the end-of-variable-zone clip.
     */
    public void testEndVariableZoneAnnouncement() {
        User user = createUserFullLight();
        announcer.clearHistory();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        machine.announceEndOldZone(
                new SpeedLimitState(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                        SpeedZoneType.VARIABLE),
                new SpeedLimitState(SpeedZoneType.NORMAL));
        Assert.assertTrue(announcer.said(R.raw.sally_end_variable_speed_limit_zone));
    }

    /**
     * One machine is reused while user.setLicence changes the licence between calls, so the test
     * relies on the machine reading the licence from this same User at each call. A learner gets
     * the L-plate clip, P1 and P2 share the P-plate clip, and a full licence gets nothing.
     */
    public void testAnnounceXPlateLimitQualifier() {
        User user = new User(LicenceType.LEARNER, VehicleType.LIGHT, RecordingType.NOT_RECORDING,
                AlertType.FEMALE_VOICE);
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        SpeedLimitState newState = new SpeedLimitState(
                SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION,
                SpeedZoneType.NORMAL);
        SpeedLimitState oldState = new SpeedLimitState(
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS,
                SpeedZoneType.NORMAL);

        announcer.clearHistory();
        machine.announceQualifier(oldState, newState);
        Assert.assertTrue(announcer.said(R.raw.sally_l_plate_limit));

        announcer.clearHistory();
        user.setLicence(LicenceType.P1);
        machine.announceQualifier(oldState, newState);
        Assert.assertTrue(announcer.said(R.raw.sally_p_plate_limit));

        announcer.clearHistory();
        user.setLicence(LicenceType.P2);
        machine.announceQualifier(oldState, newState);
        Assert.assertTrue(announcer.said(R.raw.sally_p_plate_limit));

        announcer.clearHistory();
        user.setLicence(LicenceType.FULL);
        machine.announceQualifier(oldState, newState);
        // no sound here as the speed limit does not change.
        Assert.assertTrue(announcer.saidNothing());
    }

    /**
     * The old state carries only a reason; moving to the state-wide vehicle restriction in a
     * HEAVY_VEHICLE zone should play the heavy-vehicle qualifier.
     */
    public void testAnnounceHeavyVehicleLimitQualifier() {
        User user = createUserFullHeavy();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        SpeedLimitState oldState = new SpeedLimitState(
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS);
        SpeedLimitState newState = new SpeedLimitState(
                SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION,
                SpeedZoneType.HEAVY_VEHICLE);

        announcer.clearHistory();
        machine.announceQualifier(oldState, newState);
        Assert.assertTrue(announcer.said(R.raw.sally_heavy_vehicle_limit));
    }

    /**
     * A change to an active zone-specific reason, with no licence or vehicle cap involved, falls
     * to the default qualifier clip.
     */
    public void testAnnounceDefaultQualifier() {
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        SpeedLimitState oldState = new SpeedLimitState(
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS,
                SpeedZoneType.NORMAL);
        SpeedLimitState newState = new SpeedLimitState(
                SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                SpeedZoneType.VARIABLE);

        announcer.clearHistory();
        machine.announceQualifier(oldState, newState);
        Assert.assertTrue(announcer.said(R.raw.sally_default));
    }

    /**
     * Going from 50 to 60 with the same reason and zone type should speak the new limit, the 60
     * clip.
     */
    public void testAnnounceSpeedLimit() {
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        SpeedLimitState oldState = new SpeedLimitState(50, 50,
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS,
                SpeedZoneType.NORMAL);
        SpeedLimitState newState = new SpeedLimitState(60, 60,
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS,
                SpeedZoneType.NORMAL);

        announcer.clearHistory();
        machine.announceSpeedLimit(oldState, newState, false);
        Assert.assertTrue(announcer.said(R.raw.sally_60));
    }

    /**
     * Full transition into the same school zone as
     * testApplyOperatingStandardSchoolZoneConstraints, starting from a 50 NORMAL state. nextState
     * must announce both the school zone and the 40 limit, and return a state with prevailing 40,
     * nominal 50, the zone-specific reason and the SCHOOL type.
     */
    public void testNextStateEnterOperatingSchoolZone() {
        User user = createUserFullLight();
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, user, announcer);
        Long speedZoneId = Long.valueOf(20360012491271L);
        SpeedZone zone = database.findZone(speedZoneId.longValue());
        MapMatch result = new MapMatch(zone, TravelDirection.FORWARD, createLatLng(),
                createBearing(),
                100);
        SpeedLimitState state = new SpeedLimitState(50, 50,
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS,
                SpeedZoneType.NORMAL);
        announcer.clearHistory();
        SpeedLimitState newState = machine
                .nextState(result, SchoolZoneEnforcementMode.FORCE_ON, state);
        Assert.assertTrue(announcer.said(R.raw.sally_school_zone));
        Assert.assertTrue(announcer.said(R.raw.sally_40));
        Assert.assertEquals(50, newState.getNominalSpeedLimitKph());
        Assert.assertEquals(40, newState.getPrevailingSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                newState.getReason());
        Assert.assertEquals(SpeedZoneType.SCHOOL, newState.getSpeedZoneType());
    }

    /**
     * Fixed bearing of 190, the same value the apply tests pass directly.
     */
    private Bearing createBearing() {
        return new Bearing(190);
    }

    /**
     * Supplies the ProjectedPoint for MapMatch and returns null, so the nextState tests build
     * matches with no projected point, just as the apply tests do.
     */
    private ProjectedPoint createLatLng() {
        return null;
    }

    /**
     * Full transition into the variable zone used by testVariableSpeedLimitZoneConstraints,
     * starting from a state that holds only a reason and a type. Three clips are expected (the
     * variable-zone start, the default qualifier and 90), and both limits in the returned state
     * are 90.
     */
    public void testNextStateEnterVariableZone() {
        Long speedZoneId = Long.valueOf(20360012605398L);
        SpeedZone zone = database.findZone(speedZoneId.longValue());
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(database, createUserFullLight(),
                announcer);
        announcer.clearHistory();   // clear out any previous announcements.
        MapMatch result = new MapMatch(zone, TravelDirection.FORWARD, createLatLng(),
                createBearing(),
                100);
        SpeedLimitState state = new SpeedLimitState(SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS,
                SpeedZoneType.NORMAL);
        SpeedLimitState newState = machine
                .nextState(result, SchoolZoneEnforcementMode.FORCE_ON, state);
        Assert.assertTrue(announcer.said(R.raw.sally_variable_speed_limit_zone));
        Assert.assertTrue(announcer.said(R.raw.sally_default));
        Assert.assertTrue(announcer.said(R.raw.sally_90));
        Assert.assertEquals(90, newState.getPrevailingSpeedLimitKph());
        Assert.assertEquals(90, newState.getNominalSpeedLimitKph());
        Assert.assertEquals(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,
                newState.getReason());
        Assert.assertEquals(SpeedZoneType.VARIABLE, newState.getSpeedZoneType());
    }

    /**
     * Full-licence light-vehicle user, the baseline case in which neither the licence nor the
     * vehicle adds a cap in the tests above.
     */
    private User createUserFullLight() {
        return new User(LicenceType.FULL, VehicleType.LIGHT, RecordingType.NOT_RECORDING,
                AlertType.FEMALE_VOICE);
    }

    /**
     * Full-licence heavy-vehicle user, so any cap the tests see comes from the vehicle type alone.
     */
    private User createUserFullHeavy() {

        return new User(LicenceType.FULL, VehicleType.HEAVY, RecordingType.NOT_RECORDING,
                AlertType.FEMALE_VOICE);

    }

}
