/*
 * Pairs a date and time with the DaylightEvent that happens then; both values are set once in the
 * constructor and are only read back.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

import au.gov.pelvedex.transport.speedadviser.app.DaylightEvent;

public class DayNightTransition {
	
	private final DayOfYearAndTimeOfDay	dayTime;
	private final DaylightEvent					event;
	
	public DayNightTransition(DayOfYearAndTimeOfDay dayTime, DaylightEvent event) {
		this.dayTime = dayTime;
		this.event = event;
	}

	/**
	 * @return the day and time
	 */
	public DayOfYearAndTimeOfDay getDayTime() {
		return dayTime;
	}

	/**
	 * @return the event
	 */
	public DaylightEvent getEvent() {
		return event;
	}
}
