/*
 * Loads a recorded track from an app asset CSV with the same columns OutputTrackCsvFile writes,
 * and turns each non-blank row into a GPS-provider Location, kept in file order. A cursor then
 * replays the track: getNextLocation returns the location at the cursor and advances it. Once
 * every location has been used it returns null, until resetCursor or setCursor moves the cursor
 * back.
 */
package au.gov.pelvedex.transport.speedadviser.file;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import au.gov.pelvedex.transport.speedadviser.app.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class TrackCsvFile {

	private static final String TAG = TrackCsvFile.class.getSimpleName();
	
	private List<Location> locations = new LinkedList<Location>();
	
	/**
	 * Index of the next location to return; getNextLocation moves it only up to the list size.
	 */
	private int cursor = 0;
	
	public TrackCsvFile(String testCsvAssetFileName, Context context) throws IOException {
		InputStream inputStream = context.getAssets().open(testCsvAssetFileName);
		BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
		
		try {
			// The first line is taken as the header whatever it holds; an empty asset makes it
			// null and the loop then reads no rows.
			String line = inputStreamReader.readLine();	// skip header
			MLog.d(TAG, "Header: " + line);
			MLog.d(TAG, "Reading CSV rows...");
			while ((line = inputStreamReader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// Columns are timestamp, latitude, longitude, altitude, speed, course and
					// accuracy. A row with fewer than seven fields, or a field that does not
					// parse, throws out of the constructor, and the finally block still closes the
					// reader.
					String[] fields = line.split("\\,");
					long timestamp = Long.parseLong(fields[0]);
					double latitude = Double.parseDouble(fields[1]);
					double longitude = Double.parseDouble(fields[2]);
					double altitude = Double.parseDouble(fields[3]);
					float speed = Float.parseFloat(fields[4]);
					float course = Float.parseFloat(fields[5]);
					float accuracy = Float.parseFloat(fields[6]);
					
					Location location = new Location(LocationManager.GPS_PROVIDER);
					location.setTime(timestamp);
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					location.setAltitude(altitude);
					location.setSpeed(speed);
					location.setBearing(course);
					location.setAccuracy(accuracy);
					locations.add(location);
				}
			}
		} finally {
			inputStreamReader.close();
		}
		
		MLog.d(TAG, "Read " + locations.size() + " locations");
	}
	
	public int getNumberOfLocations() {
		return locations.size();
	}
	
	public int getCursor() {
		return cursor;
	}
	
	public void resetCursor() {
		cursor = 0;
	}
	
	public void setCursor(int cursor) {
		this.cursor = cursor;
	}
	
	public Location getNextLocation() {
		// The post-increment returns the element at the current index and then moves the cursor
		// past it.
		return hasNextLocation() ? locations.get(cursor++) : null;
	}
	
	public boolean hasNextLocation() {
		return cursor < locations.size();
	}
}
