/*
 * Asks whether to record the journey. On confirm, it resets the output CSV file and marks the User
 * as RECORDING only if the reset succeeds. A failed reset leaves the recording state as it was and
 * shows a second dialog that only informs the user.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.file.OutputTrackCsvFile;

/**
 * Displays 'Start recording?' dialog.
 */
public class StartRecordingDialogPresenter {

	public AlertDialog build(Context ctx, User user, OutputTrackCsvFile outputTrackCsvFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setPositiveButton("Start Recording", new StartRecordingListener(ctx, user, outputTrackCsvFile));
		builder.setNegativeButton("Cancel", null);
		
		builder.setMessage("Do you want to start recording this journey?");

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		
		return alertDialog;
	}

	private final class StartRecordingListener implements DialogInterface.OnClickListener {
		private final User user;
		private final Context ctx;
		private final OutputTrackCsvFile outputTrackCsvFile;

		private StartRecordingListener(Context ctx, User user, OutputTrackCsvFile outputTrackCsvFile) {
			this.ctx = ctx;
			this.user = user;
			this.outputTrackCsvFile = outputTrackCsvFile;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The reset runs before setRecording, so the user is never marked as recording unless
			// reset reported success.
			boolean result = outputTrackCsvFile.reset();

			// Worked?
			if (result) {
				// Success.
				user.setRecording(RecordingType.RECORDING);
			} else {
				// Failed.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				// Built from the stored context because the confirmation dialog closes once its
				// button is pressed. OK has no listener, so it only closes this message.
				builder.setPositiveButton("OK", null);
				builder.setMessage("Failed to start recording. Your phone may be full.");

				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
			}
		}
	}
}
