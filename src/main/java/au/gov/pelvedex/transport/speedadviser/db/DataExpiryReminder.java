/*
 * Decides on a given day whether to remind the user to update, either because the bundled map data
 * is old or because the bundled school calendar has run out, and builds and optionally shows that
 * reminder. Each of the three is-due checks pairs a condition on the database (its release date or
 * its last school term) with a periodic check. That check compares the day with the last day the
 * same alert was shown, which is read from persistent app state. remind runs all three checks and
 * applies a precedence so that only one message is built. It then writes the day back into app
 * state for the alert it chose and returns the matching DataExpiry.
 */
package au.gov.pelvedex.transport.speedadviser.db;

import android.app.AlertDialog;
import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.AppPersistentState;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolTerm;

public class DataExpiryReminder {

    private static final String TAG = "DataExpiryReminder";

    private final SpatialDatabase database;
    /**
     * Holds the last day each alert was shown as text; it is read back through DayOfYear.valueOf
     * and written with DayOfYear.toString, and these values space repeated alerts apart.
     */
    private final AppPersistentState appState;
    private final Context context;
    private final Config config;

    public DataExpiryReminder(Context context, Config config, SpatialDatabase database, AppPersistentState appState) {
        this.database = database;
        this.appState = appState;
        this.context = context;
        this.config = config;
    }

    public boolean isMapDataHasExpiredAlertDue(DayOfYear thisDay) {
        MLog.d(TAG, "Checking if a map data expiry alert should be shown");
        // Age of the data in days since the database's release. For example, with a threshold of
        // 365, data released 400 days ago is old enough, but if the last alert was 10 days ago and
        // the interval is 30, the result is still false.
        int daysSinceRelease = thisDay.daysSince(database.getReleaseDate());
        boolean isOldEnough = daysSinceRelease >= config.daysAfterMapDataReleaseDateToStartMapDataHasExpiredAlerts();
        MLog.d(TAG, String.format("Age of map data = %d days, therefore isOldEnough = %s", daysSinceRelease, isOldEnough));
        MLog.d(TAG, String.format("lastMapDataHasExpiredAlert=%s", appState.getLastMapDataHasExpiredAlert()));
        boolean isDue = isPeriodicReminderDue(thisDay, DayOfYear.valueOf(appState.getLastMapDataHasExpiredAlert()), config.daysBetweenMapDataHasExpiredAlerts());
        MLog.d(TAG, String.format("isDue=%s", isDue));
        return isOldEnough && isDue;
    }

    /**
     * A null last-shown day counts as never shown and is always due; otherwise the alert is due
     * once the gap reaches the interval, so with an interval of 7 a gap of 7 days is due and a gap
     * of 6 is not.
     */
    public boolean isPeriodicReminderDue(DayOfYear thisDay, DayOfYear lastShown, int daysBetweenShowings) {
        if (lastShown != null) {
            int daysSinceLastShown = thisDay.daysSince(lastShown);
            return daysSinceLastShown >= daysBetweenShowings;
        }
        return true;
    }

    public boolean isSchoolCalendarDataHasExpiredAlertDue(DayOfYear thisDay) {
        // True only from the calendar year after the year in which the last known term ends,
        // however many days past its end day the date is.
        boolean isActuallyExpired = thisDay.getYear() > database.getSchoolLastTerm().getEndDay().getYear();
        boolean isDue = isPeriodicReminderDue(thisDay, DayOfYear.valueOf(appState.getLastSchoolCalendarDataHasExpiredAlert()), config.daysBetweenSchoolCalendarDataHasExpiredAlerts());
        return isActuallyExpired && isDue;
    }

    public boolean isSchoolCalendarDataWillExpireAlertDue(DayOfYear thisDay) {
        // True when the day is after the last term's end day, so late in that same year only this
        // check holds, while in later years it holds together with the 'has expired' check.
        boolean isActuallyWillExpire = thisDay.after(database.getSchoolLastTerm().getEndDay());
        boolean isDue = isPeriodicReminderDue(thisDay, DayOfYear.valueOf(appState.getLastSchoolCalendarDataWillExpireAlert()), config.daysBetweenSchoolCalendarDataWillExpireAlerts());
        return isActuallyWillExpire && isDue;
    }

    public DataExpiry remind(DayOfYear thisDay, boolean showDialogue) {
        DataExpiry result = DataExpiry.NO_EXPIRY;

        boolean displaySchoolCalendarDataHasExpiredAlertDue = isSchoolCalendarDataHasExpiredAlertDue(thisDay);

        boolean displaySchoolCalendarDataWillExpireAlertDue = isSchoolCalendarDataWillExpireAlertDue(thisDay);

        boolean displayMapDataHasExpiredAlert = isMapDataHasExpiredAlertDue(thisDay);

        MLog.d(TAG, "Raw data expiry reminder decisions:");
        MLog.d(TAG, String.format("displayMapDataHasExpiredAlert=%s", displayMapDataHasExpiredAlert));
        MLog.d(TAG, String.format("displaySchoolCalendarDataWillExpireAlert=%s", displaySchoolCalendarDataWillExpireAlertDue));
        MLog.d(TAG, String.format("displaySchoolCalendarDataHasExpiredAlert=%s", displaySchoolCalendarDataHasExpiredAlertDue));

        if (displaySchoolCalendarDataHasExpiredAlertDue && displaySchoolCalendarDataWillExpireAlertDue) {
//  Arbitrarily suppress 'will expire' in favour of 'has expired'.
            displaySchoolCalendarDataWillExpireAlertDue = false;
        }
        if (displayMapDataHasExpiredAlert && displaySchoolCalendarDataHasExpiredAlertDue) {
// Suppress the map data alert in favour of the school calendar 'has expired' alert.
            displayMapDataHasExpiredAlert = false;
        }

        boolean mustDisplayAlert = displayMapDataHasExpiredAlert || displaySchoolCalendarDataWillExpireAlertDue || displaySchoolCalendarDataHasExpiredAlertDue;

        if (mustDisplayAlert) {
            StringBuffer sb = new StringBuffer();
            // Map and 'will expire' can both still be set here; the school branch then wins, and
            // because the map timestamp is not written, the map alert stays due for a later call.
            if (displaySchoolCalendarDataWillExpireAlertDue || displaySchoolCalendarDataHasExpiredAlertDue) {

                SchoolTerm firstTerm = database.getSchoolFirstTerm();
                SchoolTerm lastTerm = database.getSchoolLastTerm();
                // Years come from term start days, so the message lists the years in which the
                // bundled terms start.
                int firstKnownSchoolYear = firstTerm.getStartDay().getYear();
                int lastKnownSchoolYear = lastTerm.getStartDay().getYear();
                int thisYear = thisDay.getYear();

                MLog.d(TAG, String.format("firstKnownSchoolYear: %d, lastKnownSchoolYear:%d, thisYear:%d", firstKnownSchoolYear, lastKnownSchoolYear, thisYear));

                sb.append(String.format("This version of %s only knows the school ", context.getString(R.string.app_name)));

                // For example, start years Y and Y+1 give 'for Y and Y+1', Y and Y+3 give 'for Y
                // to Y+3', and a single year is named once.
                if (firstKnownSchoolYear == lastKnownSchoolYear) {
                    sb.append(String.format("calendar for %d", lastKnownSchoolYear));
                } else if (lastKnownSchoolYear - firstKnownSchoolYear == 1) {
                    sb.append(String.format("calendar for %d and %d", firstKnownSchoolYear, lastKnownSchoolYear));
                } else {
                    sb.append(String.format("calendar for %d to %d", firstKnownSchoolYear, lastKnownSchoolYear));
                }

                sb.append(".\n\n");
                // Compared against the last term's start year, while the due checks use its end
                // day; the year, not the triggering flag, picks the message. A 'has expired' alert
                // stands for the 'will expire' one too, so both timestamps are stored then.
                if (thisYear <= lastKnownSchoolYear) {
                    sb.append(String.format("To ensure you are correctly notified of school zones, please update to a newer version of %s as soon as possible.", context.getString(R.string.app_name)));
                    appState.setLastSchoolCalendarDataWillExpireAlert(thisDay.toString());
                    result = DataExpiry.SCHOOL_CALENDAR_DATA_WILL_EXPIRE;
                } else if (thisYear > lastKnownSchoolYear) {
                    sb.append(String.format("Until you update to a newer version of %s all weekdays will be considered school days.", context.getString(R.string.app_name)));
                    appState.setLastSchoolCalendarDataHasExpiredAlert(thisDay.toString());
                    appState.setLastSchoolCalendarDataWillExpireAlert(thisDay.toString());
                    result = DataExpiry.SCHOOL_CALENDAR_DATA_HAS_EXPIRED;
                }

            } else {
                sb.append(String.format("This version of %s contains map data that is more than a year old.\n\n", context.getString(R.string.app_name)));
                sb.append(String.format("Please update to a newer version of %s as soon as possible.", context.getString(R.string.app_name)));
                appState.setLastMapDataHasExpiredAlert(thisDay.toString());
                result = DataExpiry.MAP_DATA_HAS_EXPIRED;
            }

            // Timestamps and the result are already set, so a call with showDialogue false still
            // restarts the waiting period of each alert it recorded, without showing anything.
            if (showDialogue) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Update Recommended");
                builder.setPositiveButton("OK", null);
                builder.setMessage(sb.toString());
                AlertDialog alertDialog = builder.create();
                // The OK button has no listener and just closes the dialog; a tap outside also
                // dismisses it.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }

        }
        // NO_EXPIRY when no alert was due, in which case app state is left untouched.
        return result;
    }

}
