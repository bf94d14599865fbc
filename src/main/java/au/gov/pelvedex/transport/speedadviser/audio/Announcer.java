/*
 * Turns speed and zone events into queued audio clips and plays them one after another on a
 * background thread. Each say method picks a raw sound resource from the current alert mode, and
 * some first check a config flag; the constructor reads the mode from the user and keeps it in
 * step through property-change events. say wraps the resource in a prepared PlaySoundOperation and
 * puts it on an unbounded queue. The player thread takes operations in order and starts each one,
 * and the single-permit semaphore they share makes each start wait until the previous sound has
 * completed or failed. Finished operations are kept in a list and pruned once they are older than
 * twenty seconds.
 */
package au.gov.pelvedex.transport.speedadviser.audio;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class Announcer implements PropertyChangeListener {

	private static final String TAG = Announcer.class.getSimpleName();

	private final Context ctx;
	
	private final Config config;
	
	/**
	 * Read by every say method on each call, so a mode change affects sounds requested afterwards
	 * but not ones already queued.
	 */
	private AlertType mode;

	/**
	 * Unbounded, so say never blocks the caller; the player thread is its only consumer.
	 */
	private final BlockingQueue<PlaySoundOperation> toBePlayed = new LinkedBlockingQueue<PlaySoundOperation>();

	private final List<PlaySoundOperation> hasBeenPlayed = new LinkedList<PlaySoundOperation>();

	/**
	 * One permit shared by every operation: startPlaying takes it and completion or error gives it
	 * back, so at most one clip plays at a time.
	 */
	private final Semaphore soundIsPlayingSemaphore = new Semaphore(1);

	private PlayerThread playerThread = new PlayerThread();

	/**
	 * The mode is set before the listener is added and before the thread starts, so say calls made
	 * right after construction already have a mode to switch on.
	 */
	public Announcer(Context ctx, Config config, User user) {
		this.ctx = ctx;
		this.config = config;

		// set the announcer mode
		setMode(user.getAlert());

		// listen for announcer mode changing
		user.addPropertyChangeListener(User.ALERT_PROPERTY, this);

		// start playing sounds
		playerThread.start();
	}

	public void setMode(AlertType announcementMode) {
		this.mode = announcementMode;
	}

	public void sayDecreaseSpeed() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_decrease_speed);
			break;
		case MALE_VOICE:
			say(R.raw.ben_decrease_speed);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
			break;
		}
	}

	/**
	 * Has no SOUND_EFFECT case, so in that mode the announcement is skipped rather than replaced
	 * by a beep; the same holds for the other zone and limit phrases below that list only the two
	 * voices.
	 */
	public void saySchoolZoneAhead() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_school_zone_ahead);
			break;
		case MALE_VOICE:
			say(R.raw.ben_school_zone_ahead);
			break;
		}
	}

	public void sayGoSlower() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_go_slower);
			break;
		case MALE_VOICE:
			say(R.raw.ben_go_slower);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
		}
	}

	public void sayReduceSpeed() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_reduce_speed);
			break;
		case MALE_VOICE:
			say(R.raw.ben_reduce_speed);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
		}
	}

	public void saySlowDown() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_slow_down);
			break;
		case MALE_VOICE:
			say(R.raw.ben_slow_down);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
			break;
		}
	}
	
	/**
	 * nextInt(5) yields 0 to 4, picking one of five overspeed phrases with equal chance; each
	 * phrase then follows the current mode, so in SOUND_EFFECT mode every choice plays the same
	 * beep.
	 */
	public void sayRandomOverspeed() {
        Random rand = new Random();
        switch (rand.nextInt(5)) {
            case 0:
                sayDecreaseSpeed();
                break;
            case 1:
                sayGoSlower();
                break;
            case 2:
                sayReduceSpeed();
                break;
            case 3:
                saySlowDown();
                break;
            case 4:
                sayTooFast();
                break;
        }
    }

	/**
	 * Plays the male clip whatever the current mode is, unlike the mode-switched methods.
	 */
	public void sayMaleVoiceInMaleVoice() {
		say(R.raw.ben_male_voice);
	}

	public void sayFemaleVoiceInFemaleVoice() {
		say(R.raw.sally_female_voice);
	}

	public void sayBeepInSFX() {
		say(R.raw.sfx_too_fast);
	}

	public void sayAlert() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_alert);
			break;
		case MALE_VOICE:
			say(R.raw.ben_alert);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
			break;
		}
	}

	public void sayTooFast() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_too_fast);
			break;
		case MALE_VOICE:
			say(R.raw.ben_too_fast);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
			break;
		}
	}

	public void saySchoolZone() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_school_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_school_zone);
			break;
		}
	}

	public void sayEndSchoolZone() {
		// Returns before looking at the mode when the config turns this announcement off; the
		// other optional announcements below use the same guard.
		if (!config.announceEndSchoolZone()) return;

		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_end_school_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_end_school_zone);
			break;
		}
	}
	
	public void sayHeavyVehicleZone() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_truck_and_bus_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_truck_and_bus_zone);
			break;
		}
	}

	public void sayEndHeavyVehicleZone() {
		if (!config.announceEndHeavyVehicleZone()) return;
		
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_end_truck_and_bus_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_end_truck_and_bus_zone);
			break;
		}
	}

	public void sayVariableSpeedLimitZone() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_variable_speed_limit_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_variable_speed_limit_zone);
			break;
		}
	}

	public void sayEndVariableSpeedLimitZone() {
		if (!config.announceEndVariableSpeedLimitZone()) return;
		
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_end_variable_speed_limit_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_end_variable_speed_limit_zone);
			break;
		}
	}

	public void sayMobileSpeedCameraZone() {
		if (!config.announceMobileSpeedCameraZone()) return;
		
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_mobile_speed_camera_zone);
			break;
		case MALE_VOICE:
			say(R.raw.ben_mobile_speed_camera_zone);
			break;
		}
	}

	public void sayLevelCrossingAhead() {
		if (!config.announceLevelCrossing()) return;

		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_caution_rail_crossing_ahead);
			break;
		case MALE_VOICE:
			say(R.raw.ben_caution_rail_crossing_ahead);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_too_fast);
			break;
		}
	}

	public void sayNoSignal() {
		if (!config.announceNoSignal()) return;
		
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_no_signal);
			break;
		case MALE_VOICE:
			say(R.raw.ben_no_signal);
			break;
		}
	}

	public void sayLPlateLimit() {
		if (!config.announceLPlateLimit()) return;
		
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_l_plate_limit);
			break;
		case MALE_VOICE:
			say(R.raw.ben_l_plate_limit);
			break;
		}
	}

	public void sayPPlateLimit() {
		if (!config.announcePPlateLimit()) return;

		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_p_plate_limit);
			break;
		case MALE_VOICE:
			say(R.raw.ben_p_plate_limit);
			break;
		}
	}

	public void sayDefault() {
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_default);
			break;
		case MALE_VOICE:
			say(R.raw.ben_default);
			break;
		}
	}

	public void sayHeavyVehicleLimit() {
		if (!config.announceHeavyVehicleLimit()) return;
		switch (mode) {
		case FEMALE_VOICE:
			say(R.raw.sally_heavy_vehicle_limit);
			break;
		case MALE_VOICE:
			say(R.raw.ben_heavy_vehicle_limit);
			break;
		}
	}

	/**
	 * Voices get a clip naming the number; SOUND_EFFECT mode plays one generic sound whatever the
	 * limit.
	 */
	public void saySpeedLimit(int limit) {
		switch (mode) {
		case FEMALE_VOICE:
			saySpeedLimitSally(limit);
			break;
		case MALE_VOICE:
			saySpeedLimitBen(limit);
			break;
		case SOUND_EFFECT:
			say(R.raw.sfx_speed_limit);
			break;
		}
	}

	protected void saySpeedLimitBen(int limit) {
		// -1 marks that no clip matches; only multiples of ten from 10 to 110 have one, so for
		// example a limit of 45 logs a debug line and queues nothing.
		int res = -1;
		switch (limit) {
		case 10:
			res = R.raw.ben_10;
			break;
		case 20:
			res = R.raw.ben_20;
			break;
		case 30:
			res = R.raw.ben_30;
			break;
		case 40:
			res = R.raw.ben_40;
			break;
		case 50:
			res = R.raw.ben_50;
			break;
		case 60:
			res = R.raw.ben_60;
			break;
		case 70:
			res = R.raw.ben_70;
			break;
		case 80:
			res = R.raw.ben_80;
			break;
		case 90:
			res = R.raw.ben_90;
			break;
		case 100:
			res = R.raw.ben_100;
			break;
		case 110:
			res = R.raw.ben_110;
			break;
		default:
			MLog.d(TAG, "Unknown speed limit " + limit);
		}
		if (res != -1) {
			say(res);
		}
	}

	protected void saySpeedLimitSally(int limit) {
		int res = -1;
		switch (limit) {
		case 10:
			res = R.raw.sally_10;
			break;
		case 20:
			res = R.raw.sally_20;
			break;
		case 30:
			res = R.raw.sally_30;
			break;
		case 40:
			res = R.raw.sally_40;
			break;
		case 50:
			res = R.raw.sally_50;
			break;
		case 60:
			res = R.raw.sally_60;
			break;
		case 70:
			res = R.raw.sally_70;
			break;
		case 80:
			res = R.raw.sally_80;
			break;
		case 90:
			res = R.raw.sally_90;
			break;
		case 100:
			res = R.raw.sally_100;
			break;
		case 110:
			res = R.raw.sally_110;
			break;
		default:
			MLog.d(TAG, "Unknown speed limit " + limit);
		}
		if (res != -1) {
			say(res);
		}
	}

	/**
	 * The MediaPlayer is created and prepared here on the caller's thread; only starting it
	 * happens later on the player thread.
	 */
	protected void say(int resourceId) {
		PlaySoundOperation op = new PlaySoundOperation(ctx, resourceId,
				soundIsPlayingSemaphore);
		toBePlayed.add(op);
	}

	/**
	 * Sole consumer of the queue and the only thread that touches the played list.
	 */
	private class PlayerThread extends Thread {
		private final String TAG = PlayerThread.class.getSimpleName();

		private final long MAX_AGE_BEFORE_GC_MS = 20000;

		@Override
		public void run() {
			try {
				while (true) {
					// wait for a sound to be enqueued
					PlaySoundOperation op = toBePlayed.take();
					// keep a reference so the operation is not finalized while it plays
					hasBeenPlayed.add(op);
					// Blocks on the shared semaphore until the previous sound releases it, so the
					// loop advances one sound at a time.
					op.startPlaying();

					// check that we don't have an op that should be reaped
					ListIterator<PlaySoundOperation> it = hasBeenPlayed.listIterator();
					// Pruning only runs after a new sound is taken, so finished operations stay
					// referenced until the next announcement.
					while (it.hasNext()) {
						PlaySoundOperation sound = it.next();
						// age is milliseconds since completion, or -1 while unfinished, so an
						// operation finished at 1000 ms and checked at 21500 ms has age 20500 and
						// is removed; unfinished ones are never removed.
						if (sound.isCompleted() && sound.age() > MAX_AGE_BEFORE_GC_MS) {
							it.remove();
						}
					}
				}
			} catch (Throwable e) {
				// Any throwable, including an interrupt while waiting in take, ends the loop and
				// the thread, after which queued sounds are no longer played.
				MLog.e(TAG, "### Failed to dequeue sound and start playing",
						e);
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only alert-property events change the mode; the new value must be an AlertType or the
		// cast throws.
		if (User.ALERT_PROPERTY.equals(evt.getPropertyName())) {
			setMode((AlertType) evt.getNewValue());
		}
	}
}
