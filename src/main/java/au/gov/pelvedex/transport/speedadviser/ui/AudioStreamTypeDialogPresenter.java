/*
 * Builds a single-choice dialog of every AudioStreamType and pre-checks the one whose stream
 * matches the context's current stream. There is no OK button: each tap at once stores the chosen
 * type through AudioStreamType.setAudioStream and plays an alert on the new output. Cancel only
 * closes the dialog.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.user.AudioStreamType;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AudioStreamTypeDialogPresenter {

    private static final String TAG = AudioStreamTypeDialogPresenter.class.getSimpleName();
    /**
     * Static, so the last tapped index is shared by every instance and outlives the dialog;
     * nothing here resets it.
     */
    static int userSelectedAudioStreamType;
    private final Announcer announcer;

    public AudioStreamTypeDialogPresenter(Announcer announcer) {
        this.announcer = announcer;
    }

    public AlertDialog build(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Audio Alert Output Mode");
        builder.setNegativeButton("Cancel", null);

        // ======- Get the current audio stream type
        int currentAudioStream = AudioStreamType.getCurrentAudioStream(context);

        // ======- Highlight the user selected option
        int currentOutputAudioIndex = 0;
        List<String> names = new LinkedList<String>();
        int index = 0;
        for (AudioStreamType audioStreamType : AudioStreamType.values()) {
            names.add(audioStreamType.getDisplayName());
            if (audioStreamType.getAudioStream() == currentAudioStream) {
                currentOutputAudioIndex = index;
            }
            index++;
        }
        builder.setSingleChoiceItems(names.toArray(new String[] {}), currentOutputAudioIndex,
                new AudioStreamTypeDialogListener());

        MLog.i(TAG, "Creating alert dialog");
        AlertDialog ret = builder.create();
        ret.setCanceledOnTouchOutside(true);
        return ret;
    }

    private final class AudioStreamTypeDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MLog.i(TAG, "onClick: index=" + which);

            userSelectedAudioStreamType = which;

            // The listener receives the interface; casting it to Dialog supplies the Context
            // needed to save the choice.
            Dialog alertDialog = (Dialog) dialog;
            // The tapped index maps back to values() because the names were listed in that same
            // order.
            AudioStreamType.setAudioStream(alertDialog.getContext(), Arrays.asList(AudioStreamType
                    .values()).get(userSelectedAudioStreamType));
            announcer.sayAlert();

        }
    }
}
