/*
 * Reads the app's tuning and feature settings from a properties file in the APK assets and exposes
 * each one as a typed getter. The constructor loads the whole file once into configProperties.
 * Every getter then looks its key up again and converts the text through one of four private
 * helpers (string, int, boolean, comma-separated int list) or an enum valueOf. Nothing is parsed
 * or checked at load time, so a missing or malformed value only fails when its getter is called,
 * and each call repeats the parse.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.content.Context;
import android.util.Log;

import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class Config {
    private static final String TAG = Config.class.getSimpleName();

    /**
     * Property keys exactly as they must appear in the assets file; the lookup is case-sensitive,
     * so a key spelled differently in the file reads as missing.
     */
    private static final String BAD_EPOCHS_FROM_ANY_TO_BAD_SIGNAL = "BadEpochsFromAnyToBadSignal";
    private static final String BUILD_TIME = "BuildTime";
    private static final String BUILD_NAME = "BuildName";
    private static final String CRIPPLE_DATE = "CrippleDate";
    private static final String DAY_NIGHT_DETECTION_MODE = "DayNightDetectionMode";
    private static final String DETECT_NO_SIGNAL = "DetectNoSignal";
    private static final String DAYS_AFTER_MAP_DATA_RELEASE_DATE_TO_START_MAP_DATA_HAS_EXPIRED_ALERTS = "DaysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts";
    private static final String DAYS_BETWEEN_MAP_DATA_HAS_EXPIRED_ALERTS = "DaysBetweenMapDataHasExpiredAlerts";
    private static final String DAYS_BETWEEN_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERTS = "DaysBetweenSchoolCalendarDataHasExpiredAlerts";
    private static final String DAYS_BETWEEN_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERTS = "DaysBetweenSchoolCalendarDataWillExpireAlerts";
    private static final String OUTPUT_TRACK_FILE_NAME = "OutputTrackFileName";
    private static final String OUTPUT_TRACK_FILE_EMAIL_TO = "OutputTrackFileEmailTo";
    private static final String GOOD_EPOCHS_MATCH_FROM_OFF_MAP_TO_MATCHING = "GoodEpochsMatchFromOffMapToMatching";
    private static final String GOOD_EPOCHS_FROM_BAD_SIGNAL_TO_MATCHING = "GoodEpochsFromBadSignalToMatching";
    private static final String GOOD_EPOCHS_NO_MATCH_FROM_ANY_TO_OFF_MAP = "GoodEpochsNoMatchFromAnyToOffMap";
    private static final String LOG_MESSAGE_DESTINATION = "LogMessageDestination";
    private static final String MIN_KPH_FROM_ANY_TO_NO_SIGNAL = "MinKphFromAnyToNoSignal";
    private static final String PERCENTAGE_KPH_OVER_SPEED_CONSIDERED_TOO_FAST = "PercentageKphOverSpeedConsideredTooFast";
    private static final String RUN_UNIT_TESTS_ON_STARTUP = "RunUnitTestsOnStartup";
    private static final String TRACK_FILE_CSV = "TrackFileCSV";
    private static final String USE_TRACK_FILE_INSTEAD_OF_GPS = "UseTrackFileInsteadOfGPS";
    private static final String SCHOOL_ZONE_ENFORCEMENT_MODE = "SchoolZoneEnforcementMode";
    private static final String SECONDS_NO_EPOCH_FROM_ANY_TO_NO_SIGNAL = "SecondsNoEpochFromAnyToNoSignal";
    private static final String SHOW_CURRENT_SPEED = "ShowCurrentSpeed";
    private static final String SHOW_EULA = "ShowEULA";
    private static final String SHOW_LEARNER_LICENCE_TYPE = "ShowLearnerLicenceType";
    private static final String SHOW_LOG_MESSAGES = "ShowLogMessages";
    private static final String SHOW_P1_LICENCE_TYPE = "ShowP1LicenceType";
    private static final String SHOW_PICTURE_BUTTON = "ShowPictureButton";
    private static final String SHOW_QUIT_BUTTON = "ShowQuitButton";
    private static final String SHOW_LICENCE_BUTTON = "ShowLicenceButton";
    private static final String SHOW_VEHICLE_BUTTON = "ShowVehicleButton";
    private static final String SHOW_TOUR_BUTTON = "ShowTourButton";
    private static final String SHOW_TERMS_BUTTON = "ShowTermsButton";
    private static final String SHOW_PRIVACY_POLICY_BUTTON = "ShowPrivacyPolicyButton";
    private static final String SHOW_TEST_BUTTONS = "ShowTestButtons";
    private static final String SHOW_RECORD_BUTTON = "ShowRecordButton";
    private static final String TOO_FAST_ANNOUNCEMENT_EPOCHS = "TooFastAnnouncementEpochs";
    private static final String WINTER_ZONE_START_DATE = "WinterZoneStartDate";
    private static final String WINTER_ZONE_END_DATE = "WinterZoneEndDate";

    private static final String OVERSPEED_FLASH_MILLIS = "OverspeedFlashMillis";
    private static final String OVERSPEED_FLASH_COLOR = "OverspeedFlashColor";
    private static final String VOLUME_VIEW_AUTOHIDE_SECONDS = "VolumeViewAutohideSeconds";
    private static final String MAX_LOOK_AHEAD_IN_METRES = "MaxLookAheadInMetres";
    private static final String MIN_LOOK_AHEAD_IN_METRES = "MinLookAheadInMetres";
    private static final String MIN_LOOK_AHEAD_TO_ANNOUNCE_IN_METERS = "MinLookAheadToAnnounceInMeters";

    /**
     * All the Announce keys go through getBoolProperty, so leaving one out of the file reads as
     * false rather than failing.
     */
    private static final String ANNOUNCE_END_HEAVY_VEHICLE_ZONE = "AnnounceEndHeavyVehicleZone";
    private static final String ANNOUNCE_END_SCHOOL_ZONE = "AnnounceEndSchoolZone";
    private static final String ANNOUNCE_END_VARIABLE_SPEED_LIMIT_ZONE = "AnnounceEndVariableSpeedLimitZone";
    private static final String ANNOUNCE_MOBILE_SPEED_CAMERA_ZONE = "AnnounceMobileSpeedCameraZone";
    private static final String ANNOUNCE_LEVEL_CROSSING = "AnnounceLevelCrossing";
    private static final String ANNOUNCE_HEAVY_VEHICLE_LIMIT = "AnnounceHeavyVehicleLimit";
    private static final String ANNOUNCE_L_PLATE_LIMIT = "AnnounceLPlateLimit";
    private static final String ANNOUNCE_NO_SIGNAL = "AnnounceNoSignal";
    private static final String ANNOUNCE_P_PLATE_LIMIT = "AnnouncePPlateLimit";

    /**
     * Holds every key from the loaded file; it stays empty if loading failed and is not written
     * again after the constructor.
     */
    private Properties configProperties = new Properties();

    /**
     * configfile is a path relative to the assets root; try-with-resources closes the stream
     * whether or not load succeeds.
     */
    public Config(String configfile, Context context) {
        try (InputStream configStream = context.getAssets().open(configfile)) {
            configProperties.load(configStream);
        } catch (IOException busted) {
            // The failure is logged, not rethrown, so a Config is always built; with empty
            // properties the int and enum getters throw when called, string getters return null
            // and boolean getters return false.
            Log.e(TAG, "Failed to load config.properties file", busted);
        }
    }

    /**
     * The look-ahead distances, flash duration and autohide delay all go through getIntProperty,
     * so each key must hold a whole decimal number.
     */
    public int maxLookAheadInMetres() {
        return getIntProperty(MAX_LOOK_AHEAD_IN_METRES);
    }

    public int minLookAheadInMetres() {
        return getIntProperty(MIN_LOOK_AHEAD_IN_METRES);
    }

    public int minLookAheadToAnnounceInMeters() {
        return getIntProperty(MIN_LOOK_AHEAD_TO_ANNOUNCE_IN_METERS);
    }

    public String overspeedFlashColor() {
        return getStringProperty(OVERSPEED_FLASH_COLOR);
    }

    public int overspeedFlashMillis() {
        return getIntProperty(OVERSPEED_FLASH_MILLIS);
    }

    public int volumeViewAutohideSeconds() {
        return getIntProperty(VOLUME_VIEW_AUTOHIDE_SECONDS);
    }

    public boolean announceEndHeavyVehicleZone() {
        return getBoolProperty(ANNOUNCE_END_HEAVY_VEHICLE_ZONE);
    }

    public boolean announceEndSchoolZone() {
        return getBoolProperty(ANNOUNCE_END_SCHOOL_ZONE);
    }

    public boolean announceEndVariableSpeedLimitZone() {
        return getBoolProperty(ANNOUNCE_END_VARIABLE_SPEED_LIMIT_ZONE);
    }

    public boolean announceMobileSpeedCameraZone() {
        return getBoolProperty(ANNOUNCE_MOBILE_SPEED_CAMERA_ZONE);
    }

    public boolean announceLevelCrossing() {
        return getBoolProperty(ANNOUNCE_LEVEL_CROSSING);
    }

    public boolean announceHeavyVehicleLimit() {
        return getBoolProperty(ANNOUNCE_HEAVY_VEHICLE_LIMIT);
    }

    public boolean announceLPlateLimit() {
        return getBoolProperty(ANNOUNCE_L_PLATE_LIMIT);
    }

    public boolean announceNoSignal() {
        return getBoolProperty(ANNOUNCE_NO_SIGNAL);
    }

    public boolean announcePPlateLimit() {
        return getBoolProperty(ANNOUNCE_P_PLATE_LIMIT);
    }

    public int badEpochsFromAnyToBadSignal() {
        return getIntProperty(BAD_EPOCHS_FROM_ANY_TO_BAD_SIGNAL);
    }

    /**
     * Build name and time are returned as stored text, null when the key is absent.
     */
    public String buildName() {
        return getStringProperty(BUILD_NAME);
    }

    public String buildTime() {
        return getStringProperty(BUILD_TIME);
    }

    public DayOfYear crippleDate() {
        String crippleDateStr = getStringProperty(CRIPPLE_DATE);
        // Returns null, rather than throwing, when DayOfYear.validValue rejects the stored text,
        // so callers must check for null before using the date.
        return DayOfYear.validValue(crippleDateStr) ? DayOfYear.valueOf(crippleDateStr) : null;
    }

    public int daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts() {
        return getIntProperty(DAYS_AFTER_MAP_DATA_RELEASE_DATE_TO_START_MAP_DATA_HAS_EXPIRED_ALERTS);
    }

    public int daysBetweenMapDataHasExpiredAlerts() {
        return getIntProperty(DAYS_BETWEEN_MAP_DATA_HAS_EXPIRED_ALERTS);
    }

    public int daysBetweenSchoolCalendarDataHasExpiredAlerts() {
        return getIntProperty(DAYS_BETWEEN_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERTS);
    }

    public int daysBetweenSchoolCalendarDataWillExpireAlerts() {
        return getIntProperty(DAYS_BETWEEN_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERTS);
    }

    public boolean detectNoSignal() {
        return getBoolProperty(DETECT_NO_SIGNAL);
    }

    /**
     * Boolean.parseBoolean gives true only for the text true in any letter case; a missing key
     * (null), yes, 1 or a typo all give false.
     */
    private boolean getBoolProperty(String name) {
        return Boolean.parseBoolean(configProperties.getProperty(name));
    }

    /**
     * Parses a comma-separated value such as 2,4,8 into [2, 4, 8] and wraps it read-only; each
     * call builds a new list.
     */
    private List<Integer> getIntListProperty(String name) {
        // Only the whole string is trimmed, not each element, so 2, 4 fails on " 4" with
        // NumberFormatException. A missing key throws NullPointerException at trim. An empty value
        // splits into one empty element that parseInt rejects.
        String[] intStrings = getStringProperty(name).trim().split(",");
        List<Integer> ints = new LinkedList<>();
        for (int i = 0; i < intStrings.length; i++) {
            ints.add(Integer.parseInt(intStrings[i]));
        }
        return Collections.unmodifiableList(ints);
    }

    /**
     * Integer.parseInt accepts only an optional sign and decimal digits. A missing key passes null
     * and throws NumberFormatException. Spaces left after the value in the file are kept by
     * Properties.load and also make it throw.
     */
    private int getIntProperty(String name) {
        return Integer.parseInt(configProperties.getProperty(name));
    }

    /**
     * Returns null for a missing key; the string getters pass that straight to their callers.
     */
    private String getStringProperty(String name) {
        return configProperties.getProperty(name);
    }

    public int goodEpochsFromBadSignalToMatching() {
        return getIntProperty(GOOD_EPOCHS_FROM_BAD_SIGNAL_TO_MATCHING);
    }

    public int goodEpochsMatchFromOffMapToMatching() {
        return getIntProperty(GOOD_EPOCHS_MATCH_FROM_OFF_MAP_TO_MATCHING);
    }

    public DayNightDetectionMode dayNightDetectionMode() {
        // Enum valueOf needs the exact constant name, for example FORCE_DAY. Other text throws
        // IllegalArgumentException and a missing key throws NullPointerException;
        // logMessageDestination and schoolZoneEnforcementMode behave the same way.
        return DayNightDetectionMode.valueOf(getStringProperty(DAY_NIGHT_DETECTION_MODE));
    }

    public int goodEpochsNoMatchFromAnyToOffMap() {
        return getIntProperty(GOOD_EPOCHS_NO_MATCH_FROM_ANY_TO_OFF_MAP);
    }

    /**
     * The only names accepted for the LogMessageDestination property, matched exactly in upper
     * case.
     */
    public enum LogMessageDestination {
        CONSOLE,
        PUBLIC_FILE,
        PRIVATE_FILE
    }

    public LogMessageDestination logMessageDestination() {
        return LogMessageDestination.valueOf(getStringProperty(LOG_MESSAGE_DESTINATION));
    }

    public int minKphFromAnyToNoSignal() {
        return getIntProperty(MIN_KPH_FROM_ANY_TO_NO_SIGNAL);
    }

    public String outputTrackFileEmailTo() {
        return getStringProperty(OUTPUT_TRACK_FILE_EMAIL_TO);
    }

    public String outputTrackFileName() {
        return getStringProperty(OUTPUT_TRACK_FILE_NAME);
    }

    /**
     * Read as a whole number, so a fractional percentage such as 12.5 throws
     * NumberFormatException.
     */
    public int percentageKphOverSpeedConsideredTooFast() {
        return getIntProperty(PERCENTAGE_KPH_OVER_SPEED_CONSIDERED_TOO_FAST);
    }

    public boolean runUnitTestsOnStartup() {
        return getBoolProperty(RUN_UNIT_TESTS_ON_STARTUP);
    }

    public SchoolZoneEnforcementMode schoolZoneEnforcementMode() {
        return SchoolZoneEnforcementMode.valueOf(getStringProperty(SCHOOL_ZONE_ENFORCEMENT_MODE));
    }

    public int secondsNoEpochFromAnyToNoSignal() {
        return getIntProperty(SECONDS_NO_EPOCH_FROM_ANY_TO_NO_SIGNAL);
    }

    /**
     * Each Show flag reads as false when its key is missing or holds anything other than true.
     */
    public boolean showCurrentSpeed() {
        return getBoolProperty(SHOW_CURRENT_SPEED);
    }

    public boolean showEULA() {
        return getBoolProperty(SHOW_EULA);
    }

    public boolean showLearnerLicenceType() {
        return getBoolProperty(SHOW_LEARNER_LICENCE_TYPE);
    }

    public boolean showLogMessages() {
        return getBoolProperty(SHOW_LOG_MESSAGES);
    }

    public boolean showP1LicenceType() {
        return getBoolProperty(SHOW_P1_LICENCE_TYPE);
    }

    public boolean showPictureButton() {
        return getBoolProperty(SHOW_PICTURE_BUTTON);
    }

    public boolean showQuitButton() {
        return getBoolProperty(SHOW_QUIT_BUTTON);
    }

    public boolean showLicenceButton() {
        return getBoolProperty(SHOW_LICENCE_BUTTON);
    }

    public boolean showVehicleButton() {
        return getBoolProperty(SHOW_VEHICLE_BUTTON);
    }

    public boolean showTourButton() {
        return getBoolProperty(SHOW_TOUR_BUTTON);
    }

    public boolean showTermsButton() {
        return getBoolProperty(SHOW_TERMS_BUTTON);
    }

    public boolean showPrivacyPolicyButton() {
        return getBoolProperty(SHOW_PRIVACY_POLICY_BUTTON);
    }

    public boolean showTestButtons() {
        return getBoolProperty(SHOW_TEST_BUTTONS);
    }

    public boolean showRecordButton() {
        return getBoolProperty(SHOW_RECORD_BUTTON);
    }

    /**
     * Builds a fresh list on every call; see getIntListProperty for the accepted format.
     */
    public List<Integer> tooFastAnnouncementEpochs() {
        return getIntListProperty(TOO_FAST_ANNOUNCEMENT_EPOCHS);
    }

    public String trackFileCsv() {
        return getStringProperty(TRACK_FILE_CSV);
    }

    public boolean useTrackFileInsteadOfGps() {
        return getBoolProperty(USE_TRACK_FILE_INSTEAD_OF_GPS);
    }

    /**
     * The winter zone dates come back as raw text, unlike crippleDate, so any parsing or
     * validation is left to the caller.
     */
    public String winterZoneStartDate() {
        return getStringProperty(WINTER_ZONE_START_DATE);
    }

    public String winterZoneEndDate() {
        return getStringProperty(WINTER_ZONE_END_DATE);
    }
}
