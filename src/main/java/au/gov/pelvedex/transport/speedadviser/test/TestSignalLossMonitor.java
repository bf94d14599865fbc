/*
 * Exercises SignalLossMonitor by feeding it fake locations at a chosen speed and then sleeping
 * past the configured delay, so any listener callback has time to fire. Each test builds a fresh
 * monitor with a recording listener and a 40 kph threshold. The flag for invoking the callback on
 * the calling thread is set to false, so the notification is checked only after the sleep. The
 * tests expect a notification only when the monitor has been enabled and the reported speed is 60
 * or 100 kph rather than 20.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.location.Location;

import au.gov.pelvedex.transport.speedadviser.app.SignalLossListener;
import au.gov.pelvedex.transport.speedadviser.app.SignalLossMonitor;

import junit.framework.Assert;

public class TestSignalLossMonitor extends BaseTestCase
{
	private static final String TAG = TestSignalLossMonitor.class.getSimpleName();

	/**
	 * 1500 ms is half a second longer than the 1-second delay used by every test that sleeps,
	 * leaving the monitor time to notify before the assertion runs.
	 */
	private static final int MILLIS_TO_SLEEP = 1500;

	public void testInit()
	{
		MockSignalLossListener listener = new MockSignalLossListener();
		int signalLossThresholdKph = 40;
		int signalLossDelaySecs = 8;
		boolean invokeCallbackInThisThread = false;

		SignalLossMonitor monitor = new SignalLossMonitor(listener, signalLossThresholdKph, signalLossDelaySecs, invokeCallbackInThisThread);

		Assert.assertNotNull(monitor);
		// A new monitor is expected to start disabled, so enable() must be called before next() is
		// expected to lead to a notification.
		Assert.assertFalse(monitor.isEnabled());
	}

	public void testSignalLossDetected() throws InterruptedException
	{
		MockSignalLossListener listener = new MockSignalLossListener();
		int signalLossThresholdKph = 40;
		int signalLossDelaySecs = 1;
		boolean invokeCallbackInThisThread = false;

		SignalLossMonitor monitor = new SignalLossMonitor(listener, signalLossThresholdKph, signalLossDelaySecs, invokeCallbackInThisThread);

		monitor.enable();
		float initialSpeedKph = 100;
		// The speed is given in kph and reported through getSpeed in metres per second, so 100 kph
		// reaches the monitor as about 27.78 m/s.
		Location l = new MockLocation(initialSpeedKph);
		monitor.next(l);

		// Without this wait the assertion would run before the 1-second delay had passed.
		Thread.sleep(MILLIS_TO_SLEEP);

		// Should have notified the listener that signal was lost.
		Assert.assertTrue(listener.signalLostInvoked);
	}

	public void testSignalLossNotDetectedDueToLowSpeed() throws InterruptedException
	{
		MockSignalLossListener listener = new MockSignalLossListener();
		int signalLossThresholdKph = 40;
		int signalLossDelaySecs = 1;
		boolean invokeCallbackInThisThread = false;

		SignalLossMonitor monitor = new SignalLossMonitor(listener, signalLossThresholdKph, signalLossDelaySecs, invokeCallbackInThisThread);

		monitor.enable();
		float initialSpeedKph = 20;
		Location l = new MockLocation(initialSpeedKph);
		// 20 kph is below the 40 kph threshold, so this fix alone is expected never to trigger a
		// notification.
		monitor.next(l);

		Thread.sleep(MILLIS_TO_SLEEP);

		// Should not have notified the listener that signal was lost, because we were travelling
		// slower than threshold.
		Assert.assertFalse(listener.signalLostInvoked);
	}

	public void testReuseSignalLossMonitor() throws InterruptedException
	{
		MockSignalLossListener listener = new MockSignalLossListener();
		int signalLossThresholdKph = 40;
		int signalLossDelaySecs = 1;
		boolean invokeCallbackInThisThread = false;

		SignalLossMonitor monitor = new SignalLossMonitor(listener, signalLossThresholdKph, signalLossDelaySecs, invokeCallbackInThisThread);

		monitor.enable();
		float initialSpeedKph = 60;
		Location l = new MockLocation(initialSpeedKph);
		monitor.next(l);

		Thread.sleep(MILLIS_TO_SLEEP);

		// Should have notified the listener that the signal was lost.
		Assert.assertTrue(listener.signalLostInvoked);

		// Clear mock signal loss listener.
		listener.signalLostInvoked = false;

		// After a detection, a further fix at the same speed is expected to let the same monitor
		// instance report a loss again, so a monitor does not need rebuilding after each loss.
		l = new MockLocation(initialSpeedKph);
		monitor.next(l);

		Thread.sleep(MILLIS_TO_SLEEP);

		// Should have again notified the listener that the signal was lost.
		Assert.assertTrue(listener.signalLostInvoked);
	}

	public void testSignalLossDetectedOnSecondLocation() throws InterruptedException
	{
		MockSignalLossListener listener = new MockSignalLossListener();
		int signalLossThresholdKph = 40;
		int signalLossDelaySecs = 1;
		boolean invokeCallbackInThisThread = false;

		SignalLossMonitor monitor = new SignalLossMonitor(listener, signalLossThresholdKph, signalLossDelaySecs, invokeCallbackInThisThread);

		monitor.enable();
		float initialSpeedKph = 60;
		Location l = new MockLocation(initialSpeedKph);
		monitor.next(l);

		// Should not have notified the listener straight away.
		Assert.assertFalse(listener.signalLostInvoked);

		// The assertion above shows that next() does not notify straight away; a notification is
		// expected only after this second fix and the sleep.
		l = new MockLocation(initialSpeedKph);
		monitor.next(l);

		Thread.sleep(MILLIS_TO_SLEEP);

		// Should have now notified the listener that the signal was lost.
		Assert.assertTrue(listener.signalLostInvoked);
	}

	public void testSignalLossNotDetectedWhenDisabled() throws InterruptedException
	{
		MockSignalLossListener listener = new MockSignalLossListener();
		int signalLossThresholdKph = 40;
		int signalLossDelaySecs = 1;
		boolean invokeCallbackInThisThread = false;

		SignalLossMonitor monitor = new SignalLossMonitor(listener, signalLossThresholdKph, signalLossDelaySecs, invokeCallbackInThisThread);

		// Not enabling this time.
		Assert.assertFalse(monitor.isEnabled());

		float initialSpeedKph = 60;
		Location l = new MockLocation(initialSpeedKph);
		// The monitor was never enabled, so this fix, although above the threshold, is expected to
		// be ignored.
		monitor.next(l);

		Thread.sleep(MILLIS_TO_SLEEP);

		// Shouldn't have notified that the signal was lost.
		Assert.assertFalse(listener.signalLostInvoked);
	}

	/**
	 * Records whether signalLost was called; the flag is public so tests can read it and reset it
	 * between phases.
	 */
	public class MockSignalLossListener implements SignalLossListener
	{
		public boolean signalLostInvoked;

		@Override
		public void signalLost()
		{
			this.signalLostInvoked = true;
		}
	}

	public class MockLocation extends Location
	{
		private final float speedInKph;

		public MockLocation(float speedInKph)
		{
			// Location's constructor takes a provider name, and this one labels the fixes as
			// coming from the mock.
			super("MockLocationProvider");
			this.speedInKph = speedInKph;
		}

		@Override
		public float getSpeed()
		{
			// Dividing by 3.6 turns kph into the metres per second that Location.getSpeed reports,
			// e.g. 60 kph becomes about 16.67 m/s.
			return speedInKph / 3.6f;
		}
	}
}
