/*
 * Asks what to do with recorded data: email it or discard it. Save acts on the chosen item. The
 * choice is shared between ItemClickListener and OKListener through the presenter's selectedItem
 * field, which build resets. After either action the User is set to NOT_RECORDING. Cancel or a
 * touch outside leaves recording as it was.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.file.OutputTrackCsvFile;

/**
 * Displays 'Stop recording' dialog.
 */
public class StopRecordingDialogPresenter {

	private static final String TAG = "StopRecordingDialogPresenter";

	/**
	 * Sentinel for no choice, checked before OKListener acts.
	 */
	private static final int NO_ITEM = -1;

	/**
	 * The currently selected item.
	 */
	private int selectedItem = NO_ITEM;

	/**
	 * Index 0 is Email and index 1 is Discard, matching the switch cases in OKListener.
	 */
	private static String[] itemStrings = new String[] { "Email", "Discard" };

	public StopRecordingDialogPresenter() {
	}

	public AlertDialog build(Context ctx, User user, OutputTrackCsvFile outputTrackCsvFile, Config config) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("What do you want to do with the recorded data?");

		builder.setPositiveButton("Save", new OKListener(ctx, user, outputTrackCsvFile, config));
		builder.setNegativeButton("Cancel", null);

		// Reset on every build to match the pre-checked first item, so a choice from an earlier
		// dialog does not carry over. Because build never leaves it at NO_ITEM, Save always acts.
		selectedItem = 0;
		builder.setSingleChoiceItems(itemStrings, selectedItem, new ItemClickListener());

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	private final class ItemClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			selectedItem = which;
		}
	}

	private final class OKListener implements DialogInterface.OnClickListener {
		private final User user;
		private final Context ctx;
		private final OutputTrackCsvFile outputTrackCsvFile;
		private final Config config;

		private OKListener(Context ctx, User user, OutputTrackCsvFile outputTrackCsvFile, Config config) {
			this.user = user;
			this.ctx = ctx;
			this.outputTrackCsvFile = outputTrackCsvFile;
			this.config = config;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MLog.d(TAG,
					String.format("User clicked OK on Stop Recording dialog, with button %d selected", selectedItem));
				// An index other than 0 or 1 skips the switch but still stops recording.
				if (selectedItem != NO_ITEM) {
					switch (selectedItem) {
						case 0: {
							// "Send by email" selected.
							outputTrackCsvFile.sendAsEmail(ctx, config);
							break;
						}
						case 1: {
							// "Discard" item selected.
							boolean result = outputTrackCsvFile.reset();
							// A failed reset is only logged. Recording is still marked as stopped
							// below.
							if (!result) {
								MLog.w(TAG,
										"Failed to 'discard' the output track data by resetting the CSV file");
							}
							break;
						}
					}
					MLog.d(TAG, "Setting user.recording to NOT_RECORDING");
					// This is reached after email as well as after discard, whether or not the
					// reset succeeded.
					user.setRecording(RecordingType.NOT_RECORDING);
				}
		}
	}
}
