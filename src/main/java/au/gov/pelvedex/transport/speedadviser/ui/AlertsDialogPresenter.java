/*
 * Builds a single-choice dialog listing every AlertType by display name, with the user's current
 * alert pre-checked. Tapping an item stores its index in a field shared by both listeners and
 * plays a sample through the Announcer. OK then writes that choice to the User, while Cancel or a
 * touch outside leaves the user unchanged. build must run before each showing, since it clears the
 * shared index.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AlertsDialogPresenter {

    private static final String TAG = AlertsDialogPresenter.class.getSimpleName();
    /**
     * Index of the last tapped choice, or -1 if none was tapped. build sets it back to -1, so each
     * dialog starts with none.
     */
    private int alertsButtonClicked = -1;
    private final Announcer announcer;

    public AlertsDialogPresenter(Announcer announcer) {
        this.announcer = announcer;
    }

    public AlertDialog build(Context context, User user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert type");
        alertsButtonClicked = -1;
        builder.setPositiveButton("OK", new OKListener(user));
        builder.setNegativeButton("Cancel", null);
        AlertType[] values = AlertType.values();
        // indexOf gives -1 when the user's alert is not among the values, and a checked index of
        // -1 leaves no item pre-checked.
        int currentIndex = Arrays.asList(values).indexOf(user.getAlert());
        List<String> names = new LinkedList<String>();
        // Names follow AlertType.values() order, so a list position equals the enum position;
        // OKListener maps the tapped index back through the same order.
        for (AlertType alertType : values)
            names.add(alertType.getDisplayName());
        builder.setSingleChoiceItems(names.toArray(new String[] {}),
                currentIndex, new AlertsDialogListener());
        MLog.i(TAG, "Creating alert dialog");
        AlertDialog ret = builder.create();
        ret.setCanceledOnTouchOutside(true);
        return ret;
    }

    private final class OKListener implements DialogInterface.OnClickListener {
        private final User user;

        private OKListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MLog.i(TAG, "OKListener.onClick selected");
            // With no tap since build, OK leaves the current alert as it is, even though it is
            // shown checked.
            if (alertsButtonClicked != -1) {
                AlertType selectedItem = Arrays.asList(AlertType.values())
                        .get(alertsButtonClicked);
                user.setAlert(selectedItem);
            }
        }
    }

    private final class AlertsDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertsButtonClicked = which;
            MLog.i(TAG, "onClick: index=" + which);
            // The sample depends only on position: index 0 plays a male voice, 1 a female voice
            // and 2 a beep, and any later index plays nothing.
            switch (which) {
            case 0:
                announcer.sayMaleVoiceInMaleVoice();
                break;
            case 1:
                announcer.sayFemaleVoiceInFemaleVoice();
                break;
            case 2:
                announcer.sayBeepInSFX();
                break;
            }
        }
    }
}
