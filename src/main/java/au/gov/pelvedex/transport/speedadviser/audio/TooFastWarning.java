/*
 * Drives an overspeed warning in steps: the caller calls nextEpoch once per epoch, which keeps the
 * speed sign pulsing and, when the epoch counter equals the next listed epoch, queues a random
 * overspeed phrase followed by the speed limit; stop ends the pulse and resets both counters.
 */
package au.gov.pelvedex.transport.speedadviser.audio;

import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TooFastWarning {
	private final Announcer announcer;
	private final SpeedLimitSign speedLimitSign;
	private final List<Integer> announcementEpochs;
	private final int speedLimitKph;
	private int nextEpochIndex;
	private int nextAnnouncementIndex;

	public TooFastWarning(final Announcer announcer, final SpeedLimitSign speedLimitSign, final List<Integer> announcementEpochs, final int speedLimitKph) {
		this.announcer = announcer;
		this.speedLimitSign = speedLimitSign;
		this.announcementEpochs = Collections.unmodifiableList(new LinkedList<Integer>(announcementEpochs));
		this.speedLimitKph = speedLimitKph;
		this.nextEpochIndex = 0;
		this.nextAnnouncementIndex = 0;
	}

	public void nextEpoch() {
		if (!speedLimitSign.isPulsing()) {
			speedLimitSign.startPulse();
		}

		// Only the next listed epoch is compared, so the list must be ascending: with [0, 3] the
		// first and fourth calls announce.
		if (nextAnnouncementIndex <= (announcementEpochs.size() - 1) && nextEpochIndex == announcementEpochs.get(nextAnnouncementIndex)) {
			announcer.sayRandomOverspeed();
			announcer.saySpeedLimit(speedLimitKph);
			nextAnnouncementIndex++;
		}

		nextEpochIndex++;
	}

	public int getNextEpochIndex() {
		return nextEpochIndex;
	}

	public int getNextAnnouncementIndex() {
		return nextAnnouncementIndex;
	}

	public void stop() {
		speedLimitSign.stopPulse();
		nextEpochIndex = 0;
		nextAnnouncementIndex = 0;
	}
}
