/*
 * The accepted values for the DayNightDetectionMode setting that Config reads.
 */
package au.gov.pelvedex.transport.speedadviser.app;

public enum DayNightDetectionMode {
    FORCE_DAY,
    FORCE_NIGHT,
    NOW
}
