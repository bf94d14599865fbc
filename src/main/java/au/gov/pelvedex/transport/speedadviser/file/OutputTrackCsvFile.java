/*
 * Records a track of location fixes as a CSV file on disk. reset() truncates the file and writes
 * the header row, so it should be called before the first appendEpoch of a new track. Each
 * appendEpoch opens the file in append mode, writes one row and closes it again. The times of the
 * first and latest fix are kept in memory for trackTime and cleared by a successful reset.
 * sendAsEmail hands the finished file to an email chooser as an attachment.
 */
package au.gov.pelvedex.transport.speedadviser.file;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class OutputTrackCsvFile {

	private final String TAG = OutputTrackCsvFile.class.getSimpleName();
	
	private final File outputCsvFile;
	
	/**
	 * Times in milliseconds from Location.getTime of the first and latest fix since construction
	 * or the last successful reset; NO_TIME means no fix has been seen yet.
	 */
	private long timeFirstEpoch = NO_TIME;
	private long timeLastEpoch = NO_TIME;

	private static final long NO_TIME = -1;
	
	public OutputTrackCsvFile(File dir, String filename) {
		outputCsvFile = new File(dir, filename);
		MLog.i(TAG, String.format("Created output track file %s", outputCsvFile.getAbsolutePath()));
	}
	
	public boolean appendEpoch(Location currentLocation) {
		boolean saved = false;
		// The times are updated before the write is tried, so trackTime still counts a fix whose
		// row failed to be written.
		timeLastEpoch = currentLocation.getTime();
		if (timeFirstEpoch == NO_TIME)
			timeFirstEpoch = currentLocation.getTime();
		
		long timestamp = currentLocation.getTime();
		float accuracy = currentLocation.getAccuracy();
		double altitude = currentLocation.getAltitude();
		float course = currentLocation.getBearing();
		double latitude = currentLocation.getLatitude();
		double longitude = currentLocation.getLongitude();
		float speed = currentLocation.getSpeed();
		
		FileWriter fileWriter = null;
		try {
			// A new writer is opened for each fix and closed in finally, so each row reaches the
			// file on close and no handle stays open between fixes.
			fileWriter = new FileWriter(outputCsvFile, true);
			
			// Column order must match the header in reset() and the parser in TrackCsvFile. %f
			// keeps six decimals, e.g. latitude -33.868800, with a decimal point in any locale.
			String val = String.format(Locale.US, "%d,%f,%f,%f,%f,%f,%f\n", timestamp, latitude, longitude, altitude, speed, course, accuracy);
			
			MLog.d(TAG, "Writing to output track CSV file: " + val);
			
			fileWriter.write(val);
			
			saved = true;
		} catch (IOException e) {
			MLog.e(TAG, "Failed to append location data to CSV track file", e);
			saved = false;
		} finally {
			// A failed close also makes the result false, since buffered text may not have reached
			// the file.
			if (fileWriter != null) try {
				fileWriter.close();
			} catch (IOException ex) {
				MLog.e(TAG, "Failed to close output CSV track file after appending epoch", ex);
				saved = false;
			}
		}
		
		return saved;
	}
	
	public boolean reset() {
		boolean ok = false;
		FileWriter fileWriter = null;
		try {
			MLog.d(TAG, String.format("Creating output track file at %s", outputCsvFile.getAbsolutePath()));
			// Opening with append set to false throws away any earlier track before the header is
			// written.
			fileWriter = new FileWriter(outputCsvFile, false);
			fileWriter.write("Timestamp,Latitude,Longitude,Altitude,Speed,Course,Accuracy\n");
			
			// The times are cleared only after the header is written; if the write throws, they
			// keep their old values.
			timeFirstEpoch = NO_TIME;
			timeLastEpoch = NO_TIME;
			
			ok = true;
		} catch (IOException e) {
			MLog.e(TAG, "Failed to create output track CSV file", e);
			ok = false;
		} finally {
			if (fileWriter != null) try {
				fileWriter.close();
			} catch (IOException ex) {
				MLog.e(TAG, "Failed to close output CSV track file after resetting it", ex);
				ok = false;
			}
		}
		
		return ok;
	}
	
	public void sendAsEmail(Context context, Config config) {
		MLog.i(TAG, "About to send track file CSV as email attachment");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String emailTo = config.outputTrackFileEmailTo();
		// EXTRA_EMAIL expects an array of addresses; here it holds the single address from the
		// config.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Track Data");
		intent.putExtra(Intent.EXTRA_TEXT, "Track data is in the CSV file attached.");
		Uri uri = Uri.fromFile(outputCsvFile);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(Intent.createChooser(intent, "Send email..."));
	}
	
	/**
	 * Gets time in milliseconds between the first and last valid epochs appended to the CSV file.
	 * @return	Time in milliseconds between the first and last valid epochs appended to the CSV file.
	 */
	public long trackTime() {
		// Example: a first fix at 1000 and a latest at 61000 give 60000. With no fixes, or with
		// only one, the result is 0.
		return (timeFirstEpoch == NO_TIME || timeLastEpoch == NO_TIME) ? 0 : timeLastEpoch - timeFirstEpoch;
	}
}
