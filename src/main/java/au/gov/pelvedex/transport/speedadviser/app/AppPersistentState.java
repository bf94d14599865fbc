/*
 * Keeps the app's user settings and alert bookkeeping in one SharedPreferences instance, reading
 * each value with a fixed fallback default and writing each change with its own commit. getUser
 * builds a User from four stored enum names and registers this object as that User's listener for
 * four properties. Change events the User fires for those properties then arrive in
 * propertyChange, which sends them to the private setters that persist them. Brightness levels and
 * the three alert date strings are written directly through public setters, and reset writes every
 * default back.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.content.SharedPreferences;

import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class AppPersistentState implements PropertyChangeListener {
    public static final RecordingType DEFAULT_RECORDING = RecordingType.NOT_RECORDING;
    public static final String DEFAULT_PICTURE = "red_truck_2x.jpg";
    public static final int DEFAULT_DAY_MODE_BRIGHTNESS = 0;
    public static final int DEFAULT_NIGHT_MODE_BRIGHTNESS = 100;
    public static final LicenceType DEFAULT_USER_LICENCE = LicenceType.FULL;
    public static final VehicleType DEFAULT_USER_VEHICLE = VehicleType.LIGHT;
    public static final AlertType DEFAULT_USER_ALERT = AlertType.FEMALE_VOICE;
    /**
     * The three alert dates are stored and returned as plain strings; nothing here parses them, so
     * whatever format a setter writes comes back unchanged.
     */
    public static final String DEFAULT_LAST_MAP_DATA_HAS_EXPIRED_ALERT = "01-01-1970";
    public static final String DEFAULT_LAST_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERT = "01-01-1970";
    public static final String DEFAULT_LAST_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERT = "01-01-1970";
    private static final String TAG = AppPersistentState.class.getSimpleName();
    private static final String USER_LICENCE_KEY = "Licence";
    private static final String USER_VEHICLE_KEY = "Vehicle";
    private static final String USER_RECORDING_KEY = "Recording";
    private static final String USER_ALERT_KEY = "Alert";
    private static final String DAY_MODE_BRIGHTNESS_KEY = "DayModeBrightness";
    private static final String NIGHT_MODE_BRIGHTNESS_KEY = "NightModeBrightness";
    private static final String LAST_MAP_DATA_HAS_EXPIRED_ALERT = "LastMapDataHasExpiredAlert";
    private static final String LAST_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERT = "LastSchoolCalendarDataHasExpiredAlert";
    private static final String LAST_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERT = "LastSchoolCalendarDataWillExpire";
    /**
     * The only state; no value is cached in fields, so every getter re-reads the preferences and
     * sees a value as soon as a setter has written it.
     */
    private final SharedPreferences sharedPrefs;

    public AppPersistentState(SharedPreferences prefs) {
        sharedPrefs = prefs;
    }

    public int getDayModeBrightness() {
        return sharedPrefs.getInt(DAY_MODE_BRIGHTNESS_KEY, DEFAULT_DAY_MODE_BRIGHTNESS);
    }

    public int getNightModeBrightness() {
        return sharedPrefs.getInt(NIGHT_MODE_BRIGHTNESS_KEY, DEFAULT_NIGHT_MODE_BRIGHTNESS);
    }

    public String getLastMapDataHasExpiredAlert() {
        return sharedPrefs.getString(LAST_MAP_DATA_HAS_EXPIRED_ALERT, DEFAULT_LAST_MAP_DATA_HAS_EXPIRED_ALERT);
    }

    public String getLastSchoolCalendarDataHasExpiredAlert() {
        return sharedPrefs.getString(LAST_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERT, DEFAULT_LAST_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERT);
    }

    public String getLastSchoolCalendarDataWillExpireAlert() {
        return sharedPrefs.getString(LAST_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERT, DEFAULT_LAST_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERT);
    }

    public User getUser() {
        // The default name is used only when the key is absent; a stored string that is not a
        // constant name of the enum makes valueOf throw IllegalArgumentException and getUser
        // fails.
        LicenceType licence = LicenceType.valueOf(sharedPrefs.getString(USER_LICENCE_KEY, DEFAULT_USER_LICENCE.name()));
        User user = new User(licence, VehicleType.valueOf(sharedPrefs.getString(USER_VEHICLE_KEY, DEFAULT_USER_VEHICLE.name())), RecordingType.valueOf(sharedPrefs.getString(USER_RECORDING_KEY, DEFAULT_RECORDING.name())), AlertType.valueOf(sharedPrefs.getString(USER_ALERT_KEY, DEFAULT_USER_ALERT.name())));
        // Each call builds a fresh User and registers this object on it, so several Users from
        // repeated calls each persist their own changes to the same keys, and the last write wins.
        user.addPropertyChangeListener(User.LICENCE_PROPERTY, this);
        user.addPropertyChangeListener(User.VEHICLE_PROPERTY, this);
        user.addPropertyChangeListener(User.RECORDING_PROPERTY, this);
        user.addPropertyChangeListener(User.ALERT_PROPERTY, this);
        return user;
    }

    /**
     * Dispatches on the property name; the new value must be the enum type matching that name or
     * the cast throws, and a null new value makes the setter's name() call throw
     * NullPointerException.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        MLog.d(TAG, "AppPersistentState: property " + evt.getPropertyName() + " has new value " + evt.getNewValue());
        String name = evt.getPropertyName();
        if (User.LICENCE_PROPERTY.equals(name)) {
            setLicence((LicenceType) evt.getNewValue());
        } else if (User.VEHICLE_PROPERTY.equals(name)) {
            setVehicle((VehicleType) evt.getNewValue());
        } else if (User.RECORDING_PROPERTY.equals(name)) {
            setRecording((RecordingType) evt.getNewValue());
        } else if (User.ALERT_PROPERTY.equals(name)) {
            setAlert((AlertType) evt.getNewValue());
        } else {
            // Unrecognised properties are only logged and nothing is written.
            MLog.w(TAG, "Unknown property " + name);
        }
    }

    public void setDayModeBrightness(int dayModeBrightness) {
        MLog.d(TAG, "Persisting day mode brightness: " + dayModeBrightness);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(DAY_MODE_BRIGHTNESS_KEY, dayModeBrightness);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public void setNightModeBrightness(int nightModeBrightness) {
        MLog.d(TAG, "Persisting night mode brightness: " + nightModeBrightness);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(NIGHT_MODE_BRIGHTNESS_KEY, nightModeBrightness);
        editor.commit();
    }

    public void setLastMapDataHasExpiredAlert(String lastMapDataHasExpiredAlert) {
        MLog.d(TAG, "Persisting lastMapDataHasExpiredAlert: " + lastMapDataHasExpiredAlert);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LAST_MAP_DATA_HAS_EXPIRED_ALERT, lastMapDataHasExpiredAlert);
        editor.commit();
    }

    public void setLastSchoolCalendarDataHasExpiredAlert(String lastSchoolCalendarDataHasExpiredAlert) {
        MLog.d(TAG, "Persisting lastSchoolCalendarDataHasExpiredAlert: " + lastSchoolCalendarDataHasExpiredAlert);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LAST_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERT, lastSchoolCalendarDataHasExpiredAlert);
        editor.commit();
    }

    public void setLastSchoolCalendarDataWillExpireAlert(String lastSchoolCalendarDataWillExpireAlert) {
        MLog.d(TAG, "Persisting lastSchoolCalendarDataWillExpireAlert: " + lastSchoolCalendarDataWillExpireAlert);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(LAST_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERT, lastSchoolCalendarDataWillExpireAlert);
        editor.commit();
    }

    /**
     * Private, so the licence, vehicle, recording and alert keys are only written through
     * propertyChange or reset, not by direct callers.
     */
    private void setLicence(LicenceType licenceType) {
        MLog.d(TAG, "Persisting licence: " + licenceType);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USER_LICENCE_KEY, licenceType.name());
        editor.commit();
    }

    private void setAlert(AlertType alertType) {
        MLog.d(TAG, "Persisting alert: " + alertType);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USER_ALERT_KEY, alertType.name());
        editor.commit();
    }

    private void setRecording(RecordingType recordingType) {
        MLog.d(TAG, "Persisting recording: " + recordingType);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USER_RECORDING_KEY, recordingType.name());
        editor.commit();
    }

    private void setVehicle(VehicleType vehicleType) {
        MLog.d(TAG, "Persisting vehicle: " + vehicleType);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USER_VEHICLE_KEY, vehicleType.name());
        editor.commit();
    }

    /**
     * Writes the same values the getters fall back to when a key is absent.
     */
    public void reset() {
        // Calls the setters directly rather than going through a User, so no listener is notified
        // and User objects built earlier keep their old values in memory.
        setDayModeBrightness(DEFAULT_DAY_MODE_BRIGHTNESS);
        setNightModeBrightness(DEFAULT_NIGHT_MODE_BRIGHTNESS);
        // With the defaults, a later getUser returns a User with FULL licence, LIGHT vehicle,
        // NOT_RECORDING and FEMALE_VOICE, the same as with empty preferences.
        setLicence(DEFAULT_USER_LICENCE);
        setVehicle(DEFAULT_USER_VEHICLE);
        setRecording(DEFAULT_RECORDING);
        setAlert(DEFAULT_USER_ALERT);
        // Each date key gets "01-01-1970", matching what its getter returns when the key is
        // absent.
        setLastMapDataHasExpiredAlert(DEFAULT_LAST_MAP_DATA_HAS_EXPIRED_ALERT);
        setLastSchoolCalendarDataWillExpireAlert(DEFAULT_LAST_SCHOOL_CALENDAR_DATA_WILL_EXPIRE_ALERT);
        setLastSchoolCalendarDataHasExpiredAlert(DEFAULT_LAST_SCHOOL_CALENDAR_DATA_HAS_EXPIRED_ALERT);
    }

    public String toString() {
        // Assembles one line from every getter; with all defaults it reads "user=<User
        // text>,dayModeBrightness=0,nightModeBrightness=100,lastMapDataHasExpiredAlert=01-01-1970"
        // followed by the two school calendar entries.
        StringBuffer buf = new StringBuffer();
        // getUser runs here as well, so each toString call creates a new User and registers this
        // object on it as a listener.
        buf.append("user=" + getUser());
        buf.append(",dayModeBrightness=" + getDayModeBrightness());
        buf.append(",nightModeBrightness=" + getNightModeBrightness());
        buf.append(",lastMapDataHasExpiredAlert=" + getLastMapDataHasExpiredAlert());
        buf.append(",lastSchoolCalendarDataHasExpiredAlert=" + getLastSchoolCalendarDataHasExpiredAlert());
        buf.append(",lastSchoolCalendarDataWillExpireAlert=" + getLastSchoolCalendarDataWillExpireAlert());
        return buf.toString();
    }
}
