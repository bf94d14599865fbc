/*
 * The two transitions a DayNightTransition can carry and that listeners receive.
 */
package au.gov.pelvedex.transport.speedadviser.app;

public enum DaylightEvent {
    SUNRISE,
    SUNSET
}
