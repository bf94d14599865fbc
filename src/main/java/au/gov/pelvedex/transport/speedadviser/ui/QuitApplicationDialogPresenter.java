/*
 * Builds the quit confirmation dialog. Only the Quit button reaches the caller's
 * IQuitApplicationDialogListener. Cancel or a touch outside just closes the dialog.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.MLog;

public class QuitApplicationDialogPresenter {

	private static final String TAG = "QuitApplicationDialogPresenter";
	
	public QuitApplicationDialogPresenter() {
	}

	public AlertDialog build(Context ctx, IQuitApplicationDialogListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Quit");
		builder.setMessage(String.format("Are you sure you want to quit %s?", ctx.getString(R.string.app_name)));
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// The cast chooses the setButton overload that takes an OnClickListener instead of a
		// Message. A bare null would make the call ambiguous.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Quit", new QuitListener(listener));

		return dialog;
	}

	private final class QuitListener implements DialogInterface.OnClickListener {
		private final IQuitApplicationDialogListener listener;
		

		private QuitListener(IQuitApplicationDialogListener listener) {
			this.listener = listener;
		}
		

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MLog.i(TAG, "User confirms quit of application");
			// The presenter does no quitting itself. What happens next is up to the listener
			// passed to build.
			listener.quitApplicationConfirmed();
		}
	}
}
