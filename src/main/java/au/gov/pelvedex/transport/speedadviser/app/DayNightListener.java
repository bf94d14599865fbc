/*
 * Callback that DayNightMonitor runs through its Handler when a scheduled sunrise or sunset
 * arrives.
 */
package au.gov.pelvedex.transport.speedadviser.app;

public interface DayNightListener {
    void dayNightChange(DaylightEvent event);
}
