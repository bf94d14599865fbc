/*
 * Builds the information menu dialog and turns a tapped item into a screen launch. The position of
 * each label in itemStrings is the `which` value that ItemClickListener.onClick tests, so the list
 * order and the index checks must be kept in step. Positions 0 to 2 start activities inside the
 * app, and position 3 hands the privacy policy address to whatever activity handles ACTION_VIEW.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import au.gov.pelvedex.transport.speedadviser.app.StaticHTMLWebViewActivity;
import au.gov.pelvedex.transport.speedadviser.app.tour.TourActivity;
import au.gov.pelvedex.transport.speedadviser.app.user.User;

import java.util.LinkedList;
import java.util.List;

public class InfoDialogPresenter {

	public static final String PRIVACY_POLICY_URL = "https://privacy.example/speeding/speedadviser/privacy.html";

	/**
	 * Filled once when the class loads and shared by every dialog this presenter builds.
	 */
	private static String[] itemStrings;

	static {
		List<String> list = new LinkedList<String>();
		list.add("How to Use This App");
		list.add("Frequently Asked Questions");
		list.add("Terms and Conditions");
		list.add("Privacy Policy");

		itemStrings = list.toArray(new String[] {});
	}

	public AlertDialog build(Context ctx, User user) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton("Cancel", null);
		builder.setItems(itemStrings, new ItemClickListener(ctx));

		AlertDialog dialog = builder.create();
		// Touching outside cancels without running any item action.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	private final class ItemClickListener implements DialogInterface.OnClickListener {
		private final Context ctx;

		private ItemClickListener(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissed before any branch runs, so the menu is closed even for a `which` outside 0
			// to 3, which starts nothing.
			dialog.dismiss();

			if (which == 0) {
				Intent intent = new Intent(ctx, TourActivity.class);
				ctx.startActivity(intent);
			} else if (which == 1) {
				Intent intent = new Intent(ctx, StaticHTMLWebViewActivity.class);
				// The FAQ and terms pages share one viewer activity. Each passes its asset URL
				// under its page extra.
				intent.putExtra(StaticHTMLWebViewActivity.EXTRA_HTML_FILE_URL, "file:///android_asset/info.html");
				ctx.startActivity(intent);
		    } else if (which == 2) {
				Intent intent = new Intent(ctx, StaticHTMLWebViewActivity.class);
				intent.putExtra(StaticHTMLWebViewActivity.EXTRA_HTML_FILE_URL, "file:///android_asset/terms-of-use.html");
				ctx.startActivity(intent);
		    } else if (which == 3) {
		    	
		    	// Open the privacy policy in the browser.
				Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(PRIVACY_POLICY_URL));
				// If no activity on the device can view the address, startActivity throws
				// ActivityNotFoundException.
				ctx.startActivity(intent);

		    }
		}
	}
}
