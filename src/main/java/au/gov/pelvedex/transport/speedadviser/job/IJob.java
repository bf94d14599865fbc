package au.gov.pelvedex.transport.speedadviser.job;

/**
 * Implemented by jobs
 */
public interface IJob {

	/**
	 * Run some job, blocking until it's done.
	 */
	void run(IJobProgressMonitor monitor,
			 IJobDoneHandler jobDoneHandler,
			 IJobFailedHandler jobFailedHandler);
}
