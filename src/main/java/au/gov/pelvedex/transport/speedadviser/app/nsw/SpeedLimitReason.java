package au.gov.pelvedex.transport.speedadviser.app.nsw;

/**
 * Reasons for driving a particular speed limit.
 */
public enum SpeedLimitReason {
    // these are reasons for a specific limit, so for that reason,
    // DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION means that there was a
    // zone specific restriction AND that restriction is the currently
    // active one.
    DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION, // default speed limit was altered because of licence
    /**
     * This reason covers school, heavy vehicle, variable and winter zones alike; zone start and
     * end announcements only play for zones carrying it.
     */
    DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION, // default speed limit was altered because of heavy vehicle
    DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION,    // default speed limit was altered because of zone-specific active sign
    DUE_TO_NO_OTHER_RESTRICTIONS,               // default speed zone type used with no other restrictions
    /**
     * Paired with SPEED_UNKNOWN limits by the shorter SpeedLimitState constructors and by clear().
     */
    DUE_TO_UNKNOWN,
    DUE_TO_WINTER_ZONE_RESTRICTIONS,
}
