/*
 * Turns a map match into a new SpeedLimitState and speaks what differs from the previous state.
 * nextState builds a state from the matched default limit and narrows the prevailing limit in a
 * fixed order: zone rules, then vehicle rules, then licence rules. Each step replaces the limit
 * only when its own value is <= the current one and records its reason, so the last step that
 * applies decides the reason. Announcements then run in order: end of old zone, start of new zone,
 * qualifier, limit, level crossing, mobile camera. Callers pass each returned state back as the
 * old state on the next call.
 */
package au.gov.pelvedex.transport.speedadviser.app.nsw;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.SchoolZoneEnforcementMode;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.MapMatch;

import java.util.Locale;

/**
 * State machine for announcing speed zones, speed limits etc.
 */
public class SpeedLimitStateMachine {
    private static final String TAG = SpeedLimitStateMachine.class.getSimpleName();

    /**
     * Caps applied by applyLicenceConstraints and applyVehicleConstraints. They only lower a limit
     * and never raise one.
     */
    public static final int LEARNER_SPEED_LIMIT_KPH = 80;
    public static final int P1_SPEED_LIMIT_KPH = 90;
    public static final int P2_SPEED_LIMIT_KPH = 100;
    public static final int HEAVY_VEHICLE_LIMIT_KPH = 100;

    final private SpatialDatabase database;
    final private User user;
    final private Announcer announcer;

    public SpeedLimitStateMachine(final SpatialDatabase database, final User user, final Announcer announcer) {
        this.database = database;
        this.user = user;
        this.announcer = announcer;
    }

    /**
     * Speaks only when the zone type changes, and only if the old zone's restriction was active.
     * An inactive school zone keeps DUE_TO_NO_OTHER_RESTRICTIONS, so leaving it is silent. NORMAL,
     * PEDESTRIAN and WINTER are always silent, and ZONE_TYPE_UNKNOWN matches no case.
     */
    public void announceEndOldZone(final SpeedLimitState oldSpeedLimitState, final SpeedLimitState newSpeedLimitState) {
        if (newSpeedLimitState.getSpeedZoneType() != oldSpeedLimitState.getSpeedZoneType()) {
            switch (oldSpeedLimitState.getSpeedZoneType()) {
                case NORMAL:
                case PEDESTRIAN:
                case WINTER:
                    break;
                case SCHOOL:
                    if (oldSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION) {
                        announcer.sayEndSchoolZone();
                    }
                    break;
                case HEAVY_VEHICLE:
                    if (oldSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION) {
                        announcer.sayEndHeavyVehicleZone();
                    }
                    break;
                case VARIABLE:
                    if (oldSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION) {
                        announcer.sayEndVariableSpeedLimitZone();
                    }
                    break;
            }
        }
    }

    /**
     * Returns whether a qualifier was spoken, so announceSpeedLimit repeats the number even when
     * it is unchanged. Each check fires when the reason is new or the nominal limit changed.
     * Example: a P1 driver goes from a 110 zone to a 100 zone. Both are capped to 90 with the
     * licence reason, but the nominal limit changes from 110 to 100, so the P plate phrase plays
     * again and 90 is spoken.
     */
    public boolean announceQualifier(final SpeedLimitState oldSpeedLimitState, final SpeedLimitState newSpeedLimitState) {
        MLog.d(TAG, "STEP 2: Determine what speed limit qualifier announcement to play");

        boolean isQualifierAnnounced = false;

        // don't announce if we already announced for other reasons
        if (newSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION &&
                (newSpeedLimitState.getReason() != oldSpeedLimitState.getReason() ||
                        oldSpeedLimitState.getNominalSpeedLimitKph() != newSpeedLimitState.getNominalSpeedLimitKph())) {
            // A full or other licence falls through to the warning, so nothing is spoken and the
            // result stays false for this check.
            if (user.getLicence() == LicenceType.LEARNER) {
                isQualifierAnnounced = true;
                announcer.sayLPlateLimit();
            } else if (user.getLicence() == LicenceType.P1 || user.getLicence() == LicenceType.P2) {
                isQualifierAnnounced = true;
                announcer.sayPPlateLimit();
            } else {
                MLog.w(TAG, "User has full licence but reason was DUE_TO_STATE_WIDE_LICENCE_RESTRICTION - ignoring");
            }
        }

        // don't announce if we already announced for other reasons
        if (newSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION &&
                (newSpeedLimitState.getReason() != oldSpeedLimitState.getReason() ||
                        oldSpeedLimitState.getNominalSpeedLimitKph() != newSpeedLimitState.getNominalSpeedLimitKph())) {
            // Speaks with no licence check because the heavy vehicle reason is only set by
            // applyVehicleConstraints.
            isQualifierAnnounced = true;
            announcer.sayHeavyVehicleLimit();
        }

        // don't announce if we already announced for other reasons
        if (newSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION &&
                newSpeedLimitState.getSpeedZoneType() == SpeedZoneType.VARIABLE &&
                (newSpeedLimitState.getReason() != oldSpeedLimitState.getReason() ||
                        oldSpeedLimitState.getSpeedZoneType() != SpeedZoneType.VARIABLE ||
                        oldSpeedLimitState.getNominalSpeedLimitKph() != newSpeedLimitState.getNominalSpeedLimitKph())) {
            // A variable zone also repeats when arriving from another zone type, even when the
            // reason and nominal limit are the same.
            isQualifierAnnounced = true;
            announcer.sayDefault();
        }

        return isQualifierAnnounced;
    }

    public void announceSpeedLimit(final SpeedLimitState oldSpeedLimitState, final SpeedLimitState newSpeedLimitState,
                                          final boolean isQualifierAnnounced) {
        // A change means the prevailing limit differs or the reason differs. For example, 100
        // before and after, but moving from DUE_TO_NO_OTHER_RESTRICTIONS to
        // DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION in a variable zone without a conditional limit,
        // still counts as changed.
        final boolean isSpeedLimitChanged =
                !(newSpeedLimitState.getPrevailingSpeedLimitKph() == oldSpeedLimitState.getPrevailingSpeedLimitKph() &&
                        oldSpeedLimitState.getReason() == newSpeedLimitState.getReason());

        MLog.d(TAG, "STEP 3: Play speed limit if necessary");
        // A spoken qualifier forces the number to follow it, so the phrase never plays without a
        // limit.
        if (isSpeedLimitChanged || isQualifierAnnounced) {
            announcer.saySpeedLimit(newSpeedLimitState.getPrevailingSpeedLimitKph());
        }
    }

    /**
     * Mirrors announceEndOldZone but checks the new state's type and reason. nextState calls it
     * after the end announcement, so "end" is heard before "start".
     */
    public void announceStartNewZone(final SpeedLimitState oldSpeedLimitState, final SpeedLimitState newSpeedLimitState) {
        MLog.d(TAG, "STEP 1: Determine what start/end zone announcement to play");
        if (newSpeedLimitState.getSpeedZoneType() != oldSpeedLimitState.getSpeedZoneType()) {
            switch (newSpeedLimitState.getSpeedZoneType()) {
                case NORMAL:
                case PEDESTRIAN:
                case WINTER:
                    break;
                case SCHOOL:
                    if (newSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION) {
                        announcer.saySchoolZone();
                    }
                    break;
                case HEAVY_VEHICLE:
                    if (newSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION) {
                        announcer.sayHeavyVehicleZone();
                    }
                    break;
                case VARIABLE:
                    if (newSpeedLimitState.getReason() == SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION) {
                        announcer.sayVariableSpeedLimitZone();
                    }
                    break;
            }
        }
    }

    /**
     * Fires only on the transition into a crossing (false to true), so staying on a crossing
     * segment does not repeat it.
     */
    public void announceLevelCrossing(final SpeedLimitState oldSpeedLimitState, final SpeedLimitState newSpeedLimitState) {
        MLog.d(TAG, "STEP 4: Play level crossing announcement if necessary");
        if (newSpeedLimitState.hasLevelCrossing() && !oldSpeedLimitState.hasLevelCrossing()) {
            announcer.sayLevelCrossingAhead();
        }
    }

    /**
     * Edge-triggered in the same way as the level crossing check, using the camera flag.
     */
    public void announceMobileSpeedCameraZone(final SpeedLimitState oldSpeedLimitState, final SpeedLimitState newSpeedLimitState) {
        MLog.d(TAG, "STEP 5: Play mobile speed camera zone announcement if necessary");
        if (newSpeedLimitState.isMobileSpeedCameraZone() && !oldSpeedLimitState.isMobileSpeedCameraZone()) {
            announcer.sayMobileSpeedCameraZone();
        }
    }

    /**
     * Applies licence constraints to the prevailing speed limit
     */
    public void applyLicenceConstraints(final SpeedLimitState state) {
        // Example: a learner in a 100 zone drops to 80 with the licence reason, while a learner in
        // a 60 zone is unchanged. Because the test is <=, a learner in an 80 zone keeps 80 but now
        // gets the licence reason. Any licence not listed leaves the state alone.
        switch (user.getLicence()) {
            case LEARNER:
                if (LEARNER_SPEED_LIMIT_KPH <= state.getPrevailingSpeedLimitKph()) {
                    state.setPrevailingSpeedLimitKph(LEARNER_SPEED_LIMIT_KPH);
                    state.setReason(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION);
                }
                break;
            case P1:
                if (P1_SPEED_LIMIT_KPH <= state.getPrevailingSpeedLimitKph()) {
                    state.setPrevailingSpeedLimitKph(P1_SPEED_LIMIT_KPH);
                    state.setReason(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION);
                }
                break;
            case P2:
                if (P2_SPEED_LIMIT_KPH <= state.getPrevailingSpeedLimitKph()) {
                    state.setPrevailingSpeedLimitKph(P2_SPEED_LIMIT_KPH);
                    state.setReason(SpeedLimitReason.DUE_TO_STATE_WIDE_LICENCE_TYPE_RESTRICTION);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies speed zone allowance to prevailing speed limit
     */
    public void applySpeedZoneConstraints(final MapMatch mapMatch, final SpeedLimitState state,
                                          final SchoolZoneEnforcementMode schoolZoneEnforcementMode) {
        // Zone type comes from the match, not from the state. When called from nextState,
        // prevailing already equals the default, so the NORMAL branch always passes and rewrites
        // the same values.
        final int defaultSpeedLimitKph = mapMatch.getMatchedDefaultSpeedLimit();
        final int conditionalSpeedLimitKph = mapMatch.getMatchedConditionalSpeedLimit();
        final SpeedZoneType zoneType = mapMatch.getMatchedZoneType();
        switch (zoneType) {
            case NORMAL:
                if (defaultSpeedLimitKph <= state.getPrevailingSpeedLimitKph()) {
                    state.setPrevailingSpeedLimitKph(defaultSpeedLimitKph);
                    state.setNominalSpeedLimitKph(defaultSpeedLimitKph);
                    state.setReason(SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS);
                    state.setSpeedZoneType(zoneType);
                }
                break;
            case SCHOOL:
                // The school timetable is checked for the travel direction, using a DayOfYear and
                // TimeOfDay built fresh on each call. If the zone is not in operation, the state
                // keeps the default limit with DUE_TO_NO_OTHER_RESTRICTIONS but type SCHOOL. That
                // is why the announce methods also test the reason.
                if (database.isSchoolZoneInOperation(mapMatch.getSpeedZone(), mapMatch.getMatchedDirection() == TravelDirection.FORWARD,
                        new DayOfYear(), new TimeOfDay(), schoolZoneEnforcementMode)) {
                    if (conditionalSpeedLimitKph <= state.getPrevailingSpeedLimitKph()) {
                        state.setPrevailingSpeedLimitKph(conditionalSpeedLimitKph);
                        state.setNominalSpeedLimitKph(defaultSpeedLimitKph);
                        state.setReason(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION);
                        state.setSpeedZoneType(zoneType);
                    }
                }
                break;
            case HEAVY_VEHICLE:
                // Applies only to heavy vehicle users. Nominal is left as set earlier.
                if (user.getVehicle() == VehicleType.HEAVY) {
                    if (conditionalSpeedLimitKph <= state.getPrevailingSpeedLimitKph()) {
                        state.setPrevailingSpeedLimitKph(conditionalSpeedLimitKph);
                        state.setReason(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION);
                        state.setSpeedZoneType(zoneType);
                    }
                }
                break;
            case VARIABLE:
                // Example: default 100 and conditional 80 give prevailing 80 and nominal 100. A
                // conditional of 0 means none is set, so prevailing stays 100.
                if (defaultSpeedLimitKph <= state.getPrevailingSpeedLimitKph()) {
                    // use the default limit when no conditional limit is set
                    state.setPrevailingSpeedLimitKph(conditionalSpeedLimitKph != 0 ? conditionalSpeedLimitKph :
                            defaultSpeedLimitKph);
                    state.setNominalSpeedLimitKph(defaultSpeedLimitKph);
                    state.setReason(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION);
                    state.setSpeedZoneType(zoneType);
                }
                break;
            case PEDESTRIAN:
                // Leaves the state as nextState built it: default limit,
                // DUE_TO_NO_OTHER_RESTRICTIONS and type PEDESTRIAN.
                MLog.w(TAG, "Speed zone type of " + SpeedZoneType.PEDESTRIAN + " is not currently handled");
                break;
            case WINTER:
                // Outside the winter season, nothing changes. During the season, a conditional <=
                // prevailing applies with DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION. Otherwise the
                // state is reset to the default limit with DUE_TO_NO_OTHER_RESTRICTIONS.
                if (database.isWinterSpeedZoneStarted()) {
                    if (conditionalSpeedLimitKph <= state.getPrevailingSpeedLimitKph()) {
                        state.setPrevailingSpeedLimitKph(conditionalSpeedLimitKph);
                        state.setNominalSpeedLimitKph(defaultSpeedLimitKph);
                        state.setReason(SpeedLimitReason.DUE_TO_ACTIVE_ZONE_SPECIFIC_RESTRICTION);
                        state.setSpeedZoneType(zoneType);
                    }
                    else {
                        state.setPrevailingSpeedLimitKph(defaultSpeedLimitKph);
                        state.setNominalSpeedLimitKph(defaultSpeedLimitKph);
                        state.setReason(SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS);
                        state.setSpeedZoneType(zoneType);
                    }
                }
                break;
            // Leaves the state untouched.
            case ZONE_TYPE_UNKNOWN:
                // no-op
                break;
            default:
                // Reached only by enum values not listed above. It logs and changes nothing.
                MLog.e(TAG, "Unknown speed zone type " + zoneType);
                break;
        }
    }

    /**
     * Applies vehicle constraints to the prevailing speed limit
     */
    public void applyVehicleConstraints(final SpeedLimitState state) {
        // Runs before the licence step, so the licence reason wins when both apply. Example: a P1
        // heavy vehicle in a 110 zone is cut to 100 with the vehicle reason, then to 90 with the
        // licence reason. LIGHT is never capped.
        switch (user.getVehicle()) {
            case LIGHT:
                break;
            case HEAVY:
                if (HEAVY_VEHICLE_LIMIT_KPH <= state.getPrevailingSpeedLimitKph()) {
                    state.setPrevailingSpeedLimitKph(HEAVY_VEHICLE_LIMIT_KPH);
                    state.setReason(SpeedLimitReason.DUE_TO_STATE_WIDE_VEHICLE_TYPE_RESTRICTION);
                }
                break;
            default:
                MLog.e(TAG, "Unknown vehicle type " + user.getVehicle());
                break;
        }
    }

    /**
     * Builds the new state, applies the constraints, speaks the differences from
     * oldSpeedLimitState and returns the new state; oldSpeedLimitState must not be null.
     */
    public SpeedLimitState nextState(final MapMatch mapMatch, final SchoolZoneEnforcementMode schoolZoneEnforcementMode,
                                            final SpeedLimitState oldSpeedLimitState) {
        // Prevailing and nominal both start at the matched default, with
        // DUE_TO_NO_OTHER_RESTRICTIONS, so each constraint step compares against that default.
        SpeedLimitState newSpeedLimitState = new SpeedLimitState(mapMatch.getMatchedDefaultSpeedLimit(), mapMatch.getMatchedDefaultSpeedLimit(),
                SpeedLimitReason.DUE_TO_NO_OTHER_RESTRICTIONS, mapMatch.getMatchedZoneType(), mapMatch.isMobileSpeedCameraZone(),
                mapMatch.hasLevelCrossing());
        // The order matters because each step only lowers the limit and overwrites the reason. The
        // last step that applies decides which qualifier is spoken.
        applySpeedZoneConstraints(mapMatch, newSpeedLimitState, schoolZoneEnforcementMode);
        applyVehicleConstraints(newSpeedLimitState);
        applyLicenceConstraints(newSpeedLimitState);
        // A prevailing limit of 0 is treated as no limit. The state is replaced by an all-unknown
        // one, which also clears the camera and level crossing flags from the match.
        if (newSpeedLimitState.getPrevailingSpeedLimitKph() == 0) {
            newSpeedLimitState = new SpeedLimitState();
        }
        MLog.d(TAG, String.format(Locale.ENGLISH, "After considering licence, vehicle, signs & zones, find prevailing speed limit is %d km/h",
                newSpeedLimitState.getPrevailingSpeedLimitKph()));

        // End-of-zone plays before start-of-zone so the driver hears the old zone close first.
        announceEndOldZone(oldSpeedLimitState, newSpeedLimitState);
        announceStartNewZone(oldSpeedLimitState, newSpeedLimitState);
        // The qualifier argument is evaluated before announceSpeedLimit runs, so the qualifier
        // phrase always comes before the number.
        announceSpeedLimit(oldSpeedLimitState, newSpeedLimitState, announceQualifier(oldSpeedLimitState, newSpeedLimitState));
        announceLevelCrossing(oldSpeedLimitState, newSpeedLimitState);
        announceMobileSpeedCameraZone(oldSpeedLimitState, newSpeedLimitState);

        // The caller keeps this as the old state for the next update, which drives the
        // edge-triggered checks above.
        return newSpeedLimitState;
    }
}
