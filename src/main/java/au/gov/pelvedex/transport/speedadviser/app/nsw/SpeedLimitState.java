/*
 * Holds one snapshot of the speed limit result: the zone's default (nominal) limit, the limit that
 * actually applies after restrictions (prevailing), why it applies, the zone type, and the mobile
 * camera and level crossing flags. Unknown values are SPEED_UNKNOWN, DUE_TO_UNKNOWN and
 * ZONE_TYPE_UNKNOWN, which the shorter constructors and clear() fill in. The state machine builds
 * a fresh instance per update and compares the old and new instances field by field to decide what
 * to announce.
 */
package au.gov.pelvedex.transport.speedadviser.app.nsw;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;

public class SpeedLimitState {
    /**
     * Marks an unknown limit. Because the constraint steps only replace a limit when their cap is
     * <= the prevailing value, a prevailing -1 is never lowered by them.
     */
    public static final int SPEED_UNKNOWN = -1;
    private int nominalSpeedLimitKph;   // default speed limit of the zone
    private int prevailingSpeedLimitKph; // current overall speed limit
    private SpeedLimitReason reason;
    private SpeedZoneType speedZoneType;
    private boolean isMobileSpeedCameraZone;
    private boolean hasLevelCrossing;

    public SpeedLimitState() {
        this(SPEED_UNKNOWN, SPEED_UNKNOWN, SpeedLimitReason.DUE_TO_UNKNOWN, SpeedZoneType.ZONE_TYPE_UNKNOWN);
    }

    public SpeedLimitState(final SpeedZoneType speedZoneType) {
        this(SPEED_UNKNOWN, SPEED_UNKNOWN, SpeedLimitReason.DUE_TO_UNKNOWN, speedZoneType);
    }

    public SpeedLimitState(final SpeedLimitReason reason) {
        this(SPEED_UNKNOWN, SPEED_UNKNOWN, reason, SpeedZoneType.ZONE_TYPE_UNKNOWN);
    }

    public SpeedLimitState(final SpeedLimitReason reason, final SpeedZoneType speedZoneType) {
        this(SPEED_UNKNOWN, SPEED_UNKNOWN, reason, speedZoneType);
    }

    /**
     * Takes prevailing before nominal, the reverse of the field order, so callers must not swap
     * the two ints. Both flags start false.
     */
    public SpeedLimitState(final int prevailingSpeedLimitKph, final int nominalSpeedLimitKph, final SpeedLimitReason reason,
                           final SpeedZoneType speedZoneType) {
        this.nominalSpeedLimitKph = nominalSpeedLimitKph;
        this.prevailingSpeedLimitKph = prevailingSpeedLimitKph;
        this.reason = reason;
        this.speedZoneType = speedZoneType;
        this.isMobileSpeedCameraZone = false;
        this.hasLevelCrossing = false;
    }

    /**
     * Delegates to the four-argument form, which sets the flags false, then overwrites them with
     * the given values.
     */
    public SpeedLimitState(final int prevailingSpeedLimitKph, final int nominalSpeedLimitKph, final SpeedLimitReason reason,
                           final SpeedZoneType speedZoneType, final boolean isMobileSpeedCameraZone, final boolean hasLevelCrossing) {
        this(prevailingSpeedLimitKph, nominalSpeedLimitKph, reason, speedZoneType);
        this.isMobileSpeedCameraZone = isMobileSpeedCameraZone;
        this.hasLevelCrossing = hasLevelCrossing;
    }

    public SpeedZoneType getSpeedZoneType() {
        return speedZoneType;
    }

    public void setSpeedZoneType(final SpeedZoneType speedZoneType) {
        this.speedZoneType = speedZoneType;
    }

    public void setNominalSpeedLimitKph(final int nominalSpeedLimitKph) {
        this.nominalSpeedLimitKph = nominalSpeedLimitKph;
    }

    public void setPrevailingSpeedLimitKph(final int prevailingSpeedLimitKph) {
        this.prevailingSpeedLimitKph = prevailingSpeedLimitKph;
    }

    public void setReason(final SpeedLimitReason reason) {
        this.reason = reason;
    }

    public int getNominalSpeedLimitKph() {
        return nominalSpeedLimitKph;
    }

    public int getPrevailingSpeedLimitKph() {
        return prevailingSpeedLimitKph;
    }

    public SpeedLimitReason getReason() {
        return reason;
    }

    public boolean isMobileSpeedCameraZone() {
        return isMobileSpeedCameraZone;
    }

    public boolean hasLevelCrossing() {
        return hasLevelCrossing;
    }

    /**
     * Resets every field to the same values the no-argument constructor produces.
     */
    public void clear() {
        nominalSpeedLimitKph = SPEED_UNKNOWN;
        prevailingSpeedLimitKph = SPEED_UNKNOWN;
        reason = SpeedLimitReason.DUE_TO_UNKNOWN;
        speedZoneType = SpeedZoneType.ZONE_TYPE_UNKNOWN;
        isMobileSpeedCameraZone = false;
        hasLevelCrossing = false;
    }

    /**
     * Overwrites all six fields from other in place, so this instance can be reused; other must
     * not be null.
     */
    public void copy(final SpeedLimitState other) {
        this.nominalSpeedLimitKph = other.nominalSpeedLimitKph;
        this.prevailingSpeedLimitKph = other.prevailingSpeedLimitKph;
        this.reason = other.reason;
        this.speedZoneType = other.speedZoneType;
        this.isMobileSpeedCameraZone = other.isMobileSpeedCameraZone;
        this.hasLevelCrossing = other.hasLevelCrossing;
    }
}
