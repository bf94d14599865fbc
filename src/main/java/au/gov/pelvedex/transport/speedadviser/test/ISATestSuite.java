/*
 * Builds the application's full test list. The constructor registers each case in a fixed order,
 * handing the spatial database, configuration, context, persisted state, speed sign and user to
 * the cases that need them. The inherited test() then runs the cases in that order and sums their
 * results.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.app.AppPersistentState;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;

/** The top-level test suite for ISA. */
public class ISATestSuite extends BaseTestSuite
{
	/**
	 * All wiring happens here, so a new test case runs only if it is added to this list.
	 */
	public ISATestSuite(
		SpatialDatabase spatialDatabase,
		Config cfg,
		Context context,
		AppPersistentState appPersistentState,
		Announcer announcer,
		SpeedLimitSign sign,
		User user)
	{
		// Cases built with no arguments create their own inputs; the order of these calls is the
		// order in which the cases run.
		addTestCase(new TestBearing());
		addTestCase(new TestLatLng());
		addTestCase(new TestXYPoint());
		addTestCase(new TestPolylineSegment());
		addTestCase(new TestPolyline());
		addTestCase(new TestProjectedPoint());
		addTestCase(new TestGeoRectangle());
		addTestCase(new TestDayOfYear());
		addTestCase(new TestTimeOfDay());
		addTestCase(new TestDayOfYearAndTimeOfDay());
		addTestCase(new TestTravelDirection());
		addTestCase(new TestSpeedZoneType());
		addTestCase(new TestSpeedZoneLengthCache());
		addTestCase(new TestUnilateralSpeedRestriction());
		addTestCase(new TestLookAheadResult());
		addTestCase(new TestSchoolZonePeriodOfOperation(spatialDatabase));
		addTestCase(new TestNonStandardSchool());
		addTestCase(new TestSchoolTerm());
		addTestCase(new TestSchoolCalendar(spatialDatabase));
		addTestCase(new TestSchoolZones(spatialDatabase));
		addTestCase(new TestConfig(cfg));
		addTestCase(new TestAppPersistentState(appPersistentState));
		// This case takes the most dependencies: context, configuration, spatial database and
		// persisted state.
		addTestCase(new TestDataExpiryReminder(context, cfg, spatialDatabase, appPersistentState));
		addTestCase(new TestUser());
		addTestCase(new TestDaylightHours());
		addTestCase(new TestDayNightTransition());
		addTestCase(new TestSunriseSunsetDatabase(spatialDatabase));
		addTestCase(new TestSignalLossMonitor());
		addTestCase(new TestDatabaseHelper(context));
		addTestCase(new TestSpeedLimitState());
		addTestCase(new TestSpeedLimitStateMachine(spatialDatabase, context, cfg, user));
		addTestCase(new TestTooFastWarning(sign, context, cfg, user));
		
		// The weighting-factor cases close the list and construct their own factor instances.
		addTestCase(new TestBearingSimilarityWeightingFactor());
		addTestCase(new TestProximityWeightingFactor());
		addTestCase(new TestSpeedLimitSimilarityWeightingFactor());
	}
}
