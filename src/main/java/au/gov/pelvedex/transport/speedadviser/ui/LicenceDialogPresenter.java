/*
 * Shows a single-choice licence type dialog and changes the User only when OK is pressed after an
 * item was tapped. The entries come from permittedLicenceTypes, which depends on Config flags. The
 * tapped index is stored in licenceButtonClicked, and OKListener maps it back through a fresh call
 * to permittedLicenceTypes, so Config must answer the same way between build and OK.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;

import java.util.LinkedList;
import java.util.List;

/**
 * Displays 'Licence:' dialog.
 */
public class LicenceDialogPresenter {

	/**
	 * -1 means no item has been tapped since the last build. In that case OK keeps the user's
	 * current licence.
	 */
	private int licenceButtonClicked = -1;
	
	public AlertDialog build(Context ctx, User user, Config config ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Licence type");
		// A tap in an earlier dialog of this presenter does not carry over.
		licenceButtonClicked = -1;
		
		builder.setPositiveButton("OK", new OKListener(user, config));
		builder.setNegativeButton("Cancel", null);
		
		// First, work out which list item should be pre-selected. 
		int selection = permittedLicenceTypes(config).indexOf(user.getLicence());
		// If the user's licence is not in the list, for example LEARNER when learner is hidden,
		// indexOf gives -1 and nothing is pre-selected. With only P1 shown the list is [P1, FULL],
		// so a FULL user gets selection 1.
		builder.setSingleChoiceItems(permittedLicenceStrings(config).toArray(new String[] {}), selection, new LicenceDialogListener());
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	/**
	 * The order is learner, P1, full, and FULL is always added, so the list is never empty. With
	 * both flags true the indexes are 0, 1 and 2.
	 */
	private List<LicenceType> permittedLicenceTypes(Config config) {
		List<LicenceType> permittedTypes = new LinkedList<LicenceType>();
		if( config.showLearnerLicenceType() ) permittedTypes.add(LicenceType.LEARNER);
		if( config.showP1LicenceType() ) permittedTypes.add(LicenceType.P1);
		permittedTypes.add(LicenceType.FULL);

		return permittedTypes;
	}

	/**
	 * Keeps the same order as permittedLicenceTypes, so label i names type i.
	 */
	private List<String> permittedLicenceStrings(Config config) {
		List<String> strings = new LinkedList<String>();
		for( LicenceType lt : permittedLicenceTypes(config) ) {
			strings.add(lt.getDisplayName());
		}
		
		return strings;
	}

	private final class LicenceDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			licenceButtonClicked = which;
		}
	}

	private final class OKListener implements DialogInterface.OnClickListener {
		private final Config config;
		private final User user;

		private OKListener(User user, Config config) {
			this.config = config;
			this.user = user;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The pre-selection alone never sets licenceButtonClicked, so pressing OK without a
			// tap changes nothing.
			if (licenceButtonClicked != -1) {
				LicenceType type = permittedLicenceTypes(config).get(licenceButtonClicked);
				user.setLicence(type);
			}
		}
	}
}
