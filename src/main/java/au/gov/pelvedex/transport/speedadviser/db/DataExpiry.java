/*
 * Result of one reminder check: no alert, or which update alert was chosen.
 */
package au.gov.pelvedex.transport.speedadviser.db;

public enum DataExpiry {

    NO_EXPIRY,

    MAP_DATA_HAS_EXPIRED,

    SCHOOL_CALENDAR_DATA_WILL_EXPIRE,

    SCHOOL_CALENDAR_DATA_HAS_EXPIRED;

}
