/*
 * Exercises the persisted application state passed in: the brightness setters and getters, the
 * three stored alert dates, the user's licence and vehicle, and the defaults restored by reset().
 * Every test starts with reset(), and each one that changes state ends with reset() too. This
 * leaves the shared object at its defaults whatever order reflection runs the tests in.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.AppPersistentState;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;

import junit.framework.Assert;

public class TestAppPersistentState extends BaseTestCase 
{	
	/**
	 * Shared by every test method, so each test resets it rather than relying on values left by
	 * another test.
	 */
	private final AppPersistentState state;
	
	public TestAppPersistentState(AppPersistentState appPersistentState)
	{
		state = appPersistentState;
	}
	
	public void testSetGetBrightness()
	{
		state.reset();
		state.setDayModeBrightness(5);
		state.setNightModeBrightness(6);
		Assert.assertEquals(5, state.getDayModeBrightness());
		Assert.assertEquals(6, state.getNightModeBrightness());
		// The second pair of values checks that a later set overwrites the first value rather than
		// keeping it.
		state.setDayModeBrightness(60);
		state.setNightModeBrightness(70);
		Assert.assertEquals(60, state.getDayModeBrightness());
		Assert.assertEquals(70, state.getNightModeBrightness());
		state.reset();
	}
	
	public void testReset()
	{
		state.reset();
		// Expected defaults after reset: day brightness 0, night brightness 100, every alert date
		// "01-01-1970", and the user fields at the class's DEFAULT_ constants.
		Assert.assertEquals(0, 	state.getDayModeBrightness());
		Assert.assertEquals(100, 	state.getNightModeBrightness());
		Assert.assertEquals("01-01-1970", 	state.getLastMapDataHasExpiredAlert());
		Assert.assertEquals("01-01-1970", 	state.getLastSchoolCalendarDataHasExpiredAlert());
		Assert.assertEquals("01-01-1970", 	state.getLastSchoolCalendarDataWillExpireAlert());
		Assert.assertEquals(AppPersistentState.DEFAULT_USER_LICENCE, state.getUser().getLicence());
		Assert.assertEquals(AppPersistentState.DEFAULT_RECORDING, state.getUser().getRecording());
		Assert.assertEquals(AppPersistentState.DEFAULT_USER_VEHICLE, state.getUser().getVehicle());
	}
	
	public void testSetGetLastMapDataHasExpiredAlert()
	{
		state.reset();
		state.setLastMapDataHasExpiredAlert("01-02-2013");
		Assert.assertEquals("01-02-2013", state.getLastMapDataHasExpiredAlert());
		state.reset();
	}
	
	public void testSetGetLastSchoolCalendarDataHasExpiredAlert()
	{
		state.reset();
		state.setLastSchoolCalendarDataHasExpiredAlert("02-02-2012");
		Assert.assertEquals("02-02-2012", state.getLastSchoolCalendarDataHasExpiredAlert());
		state.reset();
	}
	
	public void testSetGetLastSchoolCalendarDataWillExpireAlert()
	{
		state.reset();
		state.setLastSchoolCalendarDataWillExpireAlert("03-03-2013");
		Assert.assertEquals("03-03-2013", state.getLastSchoolCalendarDataWillExpireAlert());
		state.reset();
	}
	
	public void testSetGetLicence()
	{
		state.reset();
		User u = state.getUser();
		u.setLicence(LicenceType.P2);
		Assert.assertEquals(LicenceType.P2, u.getLicence());
		// Fetching the user again checks that the licence set on the earlier User is seen through
		// a fresh getUser() call.
		u = state.getUser();
		Assert.assertEquals(LicenceType.P2, u.getLicence());
		state.reset();
	}
	
	public void testSetGetVehicle()
	{
		state.reset();
		User u = state.getUser();
		u.setVehicle(VehicleType.HEAVY);
		Assert.assertEquals(VehicleType.HEAVY, u.getVehicle());
		u = state.getUser();
		Assert.assertEquals(VehicleType.HEAVY, u.getVehicle());
		state.reset();
	}
}
