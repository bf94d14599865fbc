/*
 * Shows a ProgressDialog for a job, posting every dialog call to the given Handler so creation,
 * updates and dismissal run on that Handler's thread even when called from a worker. begin creates
 * the dialog, so it must be called before progressed or dismiss, which read wrappedDialog.
 * IJobProgressMonitor has no dismiss, so the owner closes the dialog, e.g. from its done or failed
 * handler.
 */
package au.gov.pelvedex.transport.speedadviser.job;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * An implementation of IJobProgressMonitor that presents a modal progress dialog 
 */
public class JobProgressDialogMonitor implements IJobProgressMonitor {
	private static final int MIN_PROGRESS = 0;
	public  static final int MAX_PROGRESS = 100;
	
	private final Context context;
	private final Handler handler;
	private final String title;
	private final String message;
	
	private ProgressDialog wrappedDialog;
	
	public JobProgressDialogMonitor(final Context context, final Handler handler, final String title, final String message) {
		this.context = context;
		this.handler = handler;
		this.title = title;
		this.message = message;
	}
	
	@Override
	public void begin() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				wrappedDialog = new ProgressDialog(context);
				if (title != null) {
					wrappedDialog.setTitle(title);
				}
				if (message != null) {
					wrappedDialog.setMessage(message);
				}
				wrappedDialog.setIcon(android.R.drawable.ic_dialog_map);
				// A maximum of 100 matches the 0 to 100 percentages that progressed receives.
				wrappedDialog.setMax(MAX_PROGRESS);
				wrappedDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Not cancelable, so the user cannot close it with the back key; dismiss() closes
				// it.
				wrappedDialog.setCancelable(false);
				wrappedDialog.show();
			}
		});
	}
	
	@Override
	public void progressed(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				wrappedDialog.setProgress(progress);
			}
		});
	}
	
	public void dismiss() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				wrappedDialog.dismiss();
			}
		});
	}
}
