/*
 * Holds one day's sunrise and sunset times and tests whether a time falls in daylight.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

public class DaylightHours {
	
	private final TimeOfDay	sunrise;
	private final TimeOfDay	sunset;
	
	public DaylightHours(TimeOfDay sunrise, TimeOfDay sunset) {
		this.sunrise = sunrise;
		this.sunset = sunset;
	}
	
	public TimeOfDay getSunrise() {
		return sunrise;
	}
	
	public TimeOfDay getSunset() {
		return sunset;
	}
	
	public boolean isDaylight(TimeOfDay t) {
		// Both ends count as daylight: a time is daylight when it is strictly between sunrise and
		// sunset, or equal to either one.
		boolean sunriseSunsetExclusive = t.after(sunrise) && t.before(sunset);
		boolean sunriseOrSunset = t.equals(sunrise) || t.equals(sunset);
		return sunriseSunsetExclusive || sunriseOrSunset;
	}
	
	@Override
	public String toString() {
		return String.format("%s-%s", sunrise, sunset);
	}
}
