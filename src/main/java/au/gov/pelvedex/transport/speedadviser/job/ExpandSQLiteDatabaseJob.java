/*
 * Runs database expansion as a job: the work happens on the calling thread, which under JobEngine
 * is a new background thread, and every callback is posted to the given Handler. After begin,
 * exactly one of failed or done is posted: failed with a null throwable when the helper returns
 * false, failed with the caught throwable when it throws, otherwise done with null.
 */
package au.gov.pelvedex.transport.speedadviser.job;

import android.content.Context;
import android.os.Handler;

import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;

public class ExpandSQLiteDatabaseJob implements IJob {
	private final Context context;
	private final ExpandedDatabaseLocation location;
	private final Handler handler;
	
	public ExpandSQLiteDatabaseJob(final Context context, final ExpandedDatabaseLocation location, final Handler handler) {
		this.context = context;
		this.location = location;
		this.handler = handler;
	}
	
	@Override
	public void run(final IJobProgressMonitor monitor,
					final IJobDoneHandler jobDoneHandler,
					final IJobFailedHandler jobFailedHandler) {
		handler.post(new Runnable() { public void run() { monitor.begin(); }});
		try {
			if (!DatabaseHelper.expandDatabaseZipToStorage(context, location, monitor, handler)) {
				handler.post(new Runnable() { public void run() { jobFailedHandler.failed("Failed to expand database from OBB file", null); }});
				return;
			}
		} catch (Throwable ex) {
			// Copied into a final local so the anonymous Runnable can capture it.
			final Throwable t = ex;
			handler.post(new Runnable() { public void run() { jobFailedHandler.failed("Failed to expand database", t); }});
			return;
		}
		
		handler.post(new Runnable() { public void run() { jobDoneHandler.done(null); }});
	}
}
