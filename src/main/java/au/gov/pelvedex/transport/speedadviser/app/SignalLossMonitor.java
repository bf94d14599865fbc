/*
 * Watches successive location fixes and notifies a listener when no fix arrives within a timeout
 * after one faster than a speed threshold. Each `next` call cancels any pending timer. If the
 * monitor is enabled and the fix is fast enough, `next` schedules a one-shot timer, so only a gap
 * after a fast fix counts as loss. When the timer fires, the callback is either posted to a
 * Handler on the constructing thread or run on the timer thread. Before notifying, the callback
 * checks under the monitor lock that its timer is still the current one.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.location.Location;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class SignalLossMonitor {

    private static final String TAG = "SignalLossMonitor";

    private final SignalLossListener lossListener;

    /**
     * Speed threshold in km/h, which a fix must strictly exceed to start the timeout.
     */
    private final int minKphFromAnyToNoSignal;

    private final int secondsNoEpochFromAnyToNoSignal;

    private final boolean invokeCallbackInThisThread;

    private boolean enabled;

    private Timer waitForNextEpochTimer;

    /**
     * Bound to the thread that constructs the monitor, which therefore needs a Looper.
     */
    private final Handler callbackHandler = new Handler();

    public SignalLossMonitor(
            SignalLossListener lossListener,
            int minKphFromAnyToNoSignal,
            int secondsNoEpochFromAnyToNoSignal,
            boolean invokeCallbackInThisThread) {
        this.lossListener = lossListener;
        this.minKphFromAnyToNoSignal = minKphFromAnyToNoSignal;
        this.secondsNoEpochFromAnyToNoSignal = secondsNoEpochFromAnyToNoSignal;
        this.enabled = false;
        this.invokeCallbackInThisThread = invokeCallbackInThisThread;
    }

    public boolean isEnabled( ) {
        return enabled;
    }

    public synchronized void next(Location location) {
        // Every new fix cancels the pending timeout, even while disabled.
        stopMonitoring();
        if (! enabled) {
            return;
        }
        if (isCandidateForLastEpochBeforeSignalLoss(location)) {
            // Start the timer
            waitForNextEpochTimer = new Timer( );
            waitForNextEpochTimer.schedule(
                    new CallbackTimerTask( ), secondsNoEpochFromAnyToNoSignal * 1000L);
        }
    }

    public void enable( ) {
        enabled = true;
    }

    public void disable( ) {
        enabled = false;
        stopMonitoring( );
    }

    public synchronized void stopMonitoring( ) {
        if (waitForNextEpochTimer != null) {
            waitForNextEpochTimer.cancel( );
            waitForNextEpochTimer = null;
        }
    }

    private boolean isCandidateForLastEpochBeforeSignalLoss(Location location) {
        // Converts m/s to km/h and rounds, e.g. 8.5 m/s × 3.6 = 30.6, which rounds to 31 and
        // exceeds a threshold of 30.
        return Math.round(3.6f * location.getSpeed( )) > minKphFromAnyToNoSignal;
    }

    private final class CallbackTimerTask extends TimerTask {

        /** The timer this task runs on; a fix that arrives before the callback runs replaces it. */
        private final Timer timer = waitForNextEpochTimer;

        private final Runnable callbackRunnable = new Runnable() {
            @Override
            public void run( ) {
                synchronized (SignalLossMonitor.this) {
                    // Captured when the task was created right after its timer. If a later fix has
                    // replaced or cleared that timer, the stale task reports nothing.
                    if (waitForNextEpochTimer != timer) {
                        return;
                    }
                    stopMonitoring();
                }
                // The listener is called outside the lock, so it may call back into the monitor.
                lossListener.signalLost();
            }
        };

        @Override
        public void run() {
            // True posts the callback to the Handler's thread, and false runs it directly on the
            // Timer's background thread.
            if (invokeCallbackInThisThread) {
                callbackHandler.post(callbackRunnable);
            } else {
                callbackRunnable.run( );
            }
        }

    }

}
