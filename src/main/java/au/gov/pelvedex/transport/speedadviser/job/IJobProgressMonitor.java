package au.gov.pelvedex.transport.speedadviser.job;

/**
 * Implementation to be provided by the User Interface author. Used to update the Graphical User Interface.
 */
public interface IJobProgressMonitor {

	/**
	 * Called on start
	 */
	void begin();

	/**
	 * Called for every progress update
	 * 
	 * @param newProgress represents a percentage value between 0 and 100 (inclusive)
	 */
	void progressed(int newProgress);
}
