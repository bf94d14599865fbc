package au.gov.pelvedex.transport.speedadviser.job;

/**
 * Called upon job completion
 */
public interface IJobDoneHandler {
	/**
	 * The state may be null, as the database expansion job passes.
	 */
	void done(Object state);
}
