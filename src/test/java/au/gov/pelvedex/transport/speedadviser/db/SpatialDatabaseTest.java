/*
 * Exercises the sample database through the calls the speed advice makes. Winter dates are moved
 * relative to the current time by overriding two Config getters. The winter limit is read back by
 * running SpeedLimitStateMachine over a match in the winter zone. The other tests check that
 * school data loads whichever question comes first, and that lookAhead finds a school zone along
 * the road ahead.
 */
package au.gov.pelvedex.transport.speedadviser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.Host;
import au.gov.pelvedex.transport.speedadviser.app.SchoolZoneEnforcementMode;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitReason;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitState;
import au.gov.pelvedex.transport.speedadviser.app.nsw.SpeedLimitStateMachine;
import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.MapMatch;
import au.gov.pelvedex.transport.speedadviser.match.geom.Bearing;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;
import au.gov.pelvedex.transport.speedadviser.test.MockAnnouncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Rules of the sample database that the speed advice rests on. */
@RunWith(RobolectricTestRunner.class)
public class SpatialDatabaseTest {
    /**
     * 86,400,000 ms. The 1000L makes the product long, so day offsets are multiplied in long
     * arithmetic; as int, 25 days (2,160,000,000 ms) would already overflow.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;

    /** The shipped settings, but with the winter period moved to the given days from today. */
    private static Config winterFromTo(int startDays, int endDays) {
        // The Z pattern writes the zone offset, such as +1000, so each date string names one
        // instant whatever the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Read once, so both overridden dates count from the same instant however late they are
        // asked for.
        long now = System.currentTimeMillis();
        return new Config("config.properties", Host.app()) {
            @Override
            public String winterZoneStartDate() {
                return format.format(new Date(now + startDays * DAY_MS));
            }

            @Override
            public String winterZoneEndDate() {
                return format.format(new Date(now + endDays * DAY_MS));
            }
        };
    }

    private static SpatialDatabase sampleDatabase(Config config) throws Exception {
        Host.installExpandedDatabase();
        return new SpatialDatabase(Host.app(), DatabaseHelper.getAbsSqlitePath(Host.app(), ExpandedDatabaseLocation.INTERNAL), config);
    }

    /** James Ruse Drive's winter zone: 80, and 60 in winter. */
    private static SpeedLimitState limitInWinterZone(Config config) throws Exception {
        SpatialDatabase db = sampleDatabase(config);
        User user = new User(LicenceType.FULL, VehicleType.LIGHT, RecordingType.NOT_RECORDING, AlertType.FEMALE_VOICE);
        SpeedLimitStateMachine machine = new SpeedLimitStateMachine(db, user, new MockAnnouncer(Host.app(), config, user));
        // Starts from 80 with the reason unknown. applySpeedZoneConstraints changes this state in
        // place and the helper returns it, so the prevailing limit shows whether the winter limit
        // was taken.
        SpeedLimitState state = new SpeedLimitState(80, 80, SpeedLimitReason.DUE_TO_UNKNOWN, SpeedZoneType.WINTER);
        MapMatch match = new MapMatch(db.findZone(20360012605419L), TravelDirection.FORWARD, null, new Bearing(0), 100);
        machine.applySpeedZoneConstraints(match, state, SchoolZoneEnforcementMode.NOW);
        return state;
    }

    @Test
    public void winterLimitAppliesOnlyBetweenTheWinterDates() throws Exception {
        // A window from 10 days ago to 10 days ahead holds today, giving 60; one that ended 10
        // days ago leaves 80.
        assertEquals(60, limitInWinterZone(winterFromTo(-10, 10)).getPrevailingSpeedLimitKph());
        assertEquals(80, limitInWinterZone(winterFromTo(-20, -10)).getPrevailingSpeedLimitKph());
        // Succeeds even on the path "unused", so this check needs only the dates; a start 10 days
        // ahead means winter has not begun.
        assertFalse(new SpatialDatabase(Host.app(), "unused", winterFromTo(10, 20)).isWinterSpeedZoneStarted());
    }

    /** School data is read on first use, whichever question comes first. */
    @Test
    public void freshDatabaseAnswersSchoolDaysAndPublicHolidays() throws Exception {
        Config config = new Config("config.properties", Host.app());
        // A new database for each question, so each call is the first on its instance.
        assertTrue(sampleDatabase(config).isSchoolDay(new DayOfYear(5, 2, 2025)));
        assertTrue(sampleDatabase(config).isPublicHoliday(new DayOfYear(25, 12, 2024)));
    }

    /** Church Street eastwards: the school zone lies beyond the camera zone's junction. */
    @Test
    public void lookAheadFindsTheSchoolZoneAheadOnlyThroughPlainJunctions() throws Exception {
        SpatialDatabase db = sampleDatabase(new Config("config.properties", Host.app()));
        SpeedZone camera = db.findZone(20360011019061L);
        // x then y, here longitude then latitude; the point is projected onto the camera zone's
        // polyline so the look-ahead starts from it.
        ProjectedPoint start = camera.getPolyline().projectExternalPoint(new XYPoint(151.0031, -33.8150));
        LookAheadResult ahead = db.lookAhead(start, camera, TravelDirection.FORWARD, 100, 500, SpeedZoneType.SCHOOL);
        // Forward from the camera zone, the school zone must be found more than 250 m ahead.
        assertEquals(20360012491271L, ahead.lookedAtZone().getZoneId());
        assertTrue(ahead.lookAheadDistanceInMetres() > 250);

        SpeedZone first = db.findZone(20360011019053L);
        start = first.getPolyline().projectExternalPoint(new XYPoint(151.0001, -33.8150));
        // A search that reaches no school zone returns null rather than an empty result.
        assertNull(db.lookAhead(start, first, TravelDirection.FORWARD, 100, 500, SpeedZoneType.SCHOOL));
    }
}
