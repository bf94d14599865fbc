package au.gov.pelvedex.transport.speedadviser.ui;

/**
 * The listener for the button clicks from the dialog.
 */
public interface IQuitApplicationDialogListener {

	/**
	 * Called when the user confirms they want to quit the application.
	 */
	public void quitApplicationConfirmed();

}
