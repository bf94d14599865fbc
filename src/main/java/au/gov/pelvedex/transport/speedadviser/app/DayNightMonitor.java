/*
 * Schedules a one-shot timer for the next sunrise or sunset found in the spatial database and
 * passes that event to a listener. startMonitoring cancels any earlier timer, looks up the next
 * transition after now, schedules a TransitionTimerTask for its time and returns its event. The
 * task then posts to a Handler so the listener runs off the Timer thread. Nothing here schedules
 * the following transition, so a new startMonitoring call is needed for it.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.os.Handler;

import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayNightTransition;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYearAndTimeOfDay;

import java.util.Timer;
import java.util.TimerTask;

public class DayNightMonitor {

    private static final String TAG = DayNightMonitor.class.getSimpleName();

    private Timer waitForNextCheckTimer;
    private DayNightTransition nextTransition;
    /**
     * new Handler() binds to the constructing thread's Looper, so the monitor must be built on a
     * thread that has one, and listener calls run there.
     */
    private final Handler listenerHandler = new Handler();
    private final DayNightListener listener;
    private final SpatialDatabase db;

    public DayNightMonitor(DayNightListener listener, SpatialDatabase db) {
        this.listener = listener;
        this.db = db;
    }

    public DaylightEvent startMonitoring() {
        // Keeps at most one timer alive; the old task compares its transition to nextTransition by
        // reference, so once the field is cleared or replaced that task no longer calls the
        // listener.
        stopMonitoring();
        DayOfYearAndTimeOfDay dayTimeNow = new DayOfYearAndTimeOfDay();
        MLog.d(TAG, "About to find next day night transition after " + dayTimeNow);
        nextTransition = db.findNextDayNightTransitionAfter(dayTimeNow);
        MLog.d(TAG, "Starting timer fo day/night monitoring. Timer will fire at " + nextTransition);
        waitForNextCheckTimer = new Timer();
        // If the transition time has already passed, Timer runs the task at once.
        waitForNextCheckTimer.schedule(
                new TransitionTimerTask(),
                DayOfYearAndTimeOfDay.toDate(nextTransition.getDayTime()));
        return nextTransition.getEvent();
    }

    public void stopMonitoring() {
        if (waitForNextCheckTimer != null) {
            waitForNextCheckTimer.cancel();
            waitForNextCheckTimer = null;
            nextTransition = null;
        }
    }

    public boolean isMonitoring() {
        return waitForNextCheckTimer != null;
    }

    private final class TransitionTimerTask extends TimerTask {
        /** The transition this task waits for; a stop or restart before the listener runs drops it. */
        private final DayNightTransition transition = nextTransition;
        private final Runnable listenerRunnable = new Runnable() {
            @Override
            public void run() {
                if (nextTransition == transition) {
                    listener.dayNightChange(transition.getEvent());
                }
            }
        };

        @Override
        public void run() {
            MLog.d(TAG, "Into DayNightMonitor.TimerTask.run with nextTransition = " + nextTransition);
            listenerHandler.post(listenerRunnable);
        }
    }
}
