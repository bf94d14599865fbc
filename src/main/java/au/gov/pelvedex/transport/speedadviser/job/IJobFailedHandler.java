package au.gov.pelvedex.transport.speedadviser.job;

/**
 * Called upon job failure
 */
public interface IJobFailedHandler {
	/**
	 * The throwable is null when the failure carries no exception.
	 */
	void failed(String message, Throwable throwable);
}
