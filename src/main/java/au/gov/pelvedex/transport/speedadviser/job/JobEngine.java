/*
 * Starts a new thread for each call and returns at once, so the job's blocking run happens off the
 * caller's thread; no thread handle is kept.
 */
package au.gov.pelvedex.transport.speedadviser.job;

/**
 * Run a job
 */
public class JobEngine {
	public static void run(final IJob job,
						   final IJobProgressMonitor monitor,
						   final IJobDoneHandler doneHandler,
						   final IJobFailedHandler failedHandler) {
		new Thread(new Runnable() { public void run() { job.run(monitor, doneHandler, failedHandler); }}).start();
	}
}
