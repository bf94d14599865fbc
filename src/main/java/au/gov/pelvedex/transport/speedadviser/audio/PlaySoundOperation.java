/*
 * Plays one raw sound resource once, holding audio focus only while it plays and handing back a
 * shared single-permit semaphore when it ends. The constructor prepares a MediaPlayer with
 * attributes or a stream type taken from the app's current audio stream; startPlaying then waits
 * for the permit, requests focus and starts the player. onCompletion, or onError when focus is
 * refused or playback fails, abandons focus, releases the player and returns the permit, and
 * completion also records the end time that age reports. finalize returns the permit for an
 * operation whose player was never released.
 */
package au.gov.pelvedex.transport.speedadviser.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.user.AudioStreamType;

import java.util.concurrent.Semaphore;

public class PlaySoundOperation implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private final static String TAG = PlaySoundOperation.class.getSimpleName();

	private final Context ctx;

	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener afChangeListener;
	private int audioFocusStatus;
	private MediaPlayer player;
	private int soundResourceId;
	private Semaphore soundIsPlayingSemaphore;
	private AudioFocusRequest audioFocusRequest;

	private boolean completed = false;

	private long endTimeMs;

	public PlaySoundOperation(final Context ctx, int soundResourceId,
			Semaphore soundIsPlayingSemaphore) {
		this.ctx = ctx;
		
		// get the current stream for the app
		final int stream = AudioStreamType.getCurrentAudioStream(ctx);

		try {
			Resources resources = ctx.getResources();
			player = new MediaPlayer();

			// From LOLLIPOP on, the stream is expressed as attributes: the music stream maps to
			// media usage, any other stream to voice-communication usage; older versions take the
			// stream type directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AudioAttributes aa = new AudioAttributes.Builder()
						.setUsage(stream == AudioManager.STREAM_MUSIC ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build();
				player.setAudioAttributes(aa);
			} else {
				player.setAudioStreamType(stream);
			}

			AssetFileDescriptor afd = resources
					.openRawResourceFd(soundResourceId);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// The player keeps its own copy of the descriptor.
			afd.close();

			// Prepared synchronously here, so startPlaying can call start without waiting for a
			// prepared callback.
			player.prepare();

			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);

			this.soundResourceId = soundResourceId;
			this.soundIsPlayingSemaphore = soundIsPlayingSemaphore;

			audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

			// Focus changes are ignored: losing focus neither pauses nor stops the clip.
			afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
				}
			};
		} catch (Throwable e) {
			// A failure anywhere above is only logged; fields assigned after the failing step keep
			// their defaults.
			MLog.e(TAG, "### Failed to init MediaPlayer", e);
		}
	}

	/**
	 * Milliseconds since onCompletion ran, or -1 while the sound has not completed.
	 */
	public long age() {
		if (completed) {
			return System.currentTimeMillis() - endTimeMs;
		} else {
			return -1;
		}
	}

	public boolean isCompleted() {
		return completed;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// player is still set only when neither completion nor error released it, so the
			// permit is returned here for an operation discarded before it finished, and finished
			// operations skip this release.
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				player.release();
				player = null;
				soundIsPlayingSemaphore.release();
			}
			super.finalize();
		} catch (Throwable e) {
			MLog.e(TAG, "### Failed to finalize PlaySoundOperation", e);
		}
	}

	public int getSoundResourceId() {
		return soundResourceId;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		try {
			// The end time and flag are set before anything else so age and the reaper see this
			// operation as finished even if a later step throws.
			endTimeMs = System.currentTimeMillis();
			completed = true;

			int requestResult = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				requestResult = audioManager.abandonAudioFocusRequest(audioFocusRequest);
			} else {
				requestResult = audioManager.abandonAudioFocus(afChangeListener);
			}
			if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				MLog.d(TAG, "### Abandon audio focus request is GRANTED");
			} else {
				MLog.d(TAG, "### Abandon audio focus request has FAILED");
			}

			if (this.player != null) {
				this.player.reset();
				this.player.release();
				this.player = null;
			}

			// Released last, after focus is abandoned and the player freed, so the next queued
			// sound starts only after this one has let go of both.
			soundIsPlayingSemaphore.release();
		} catch (Throwable e) {
			MLog.e(TAG, "### onCompletion failed", e);
		}
	}

	public void startPlaying() {
		try {
			// Blocks the calling thread until the previous operation returns the permit.
			soundIsPlayingSemaphore.acquire();

			int requestResult = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				final int stream = AudioStreamType.getCurrentAudioStream(ctx);

				AudioAttributes playbackAttributes =
						new AudioAttributes.Builder()
							.setUsage(stream == AudioManager.STREAM_MUSIC ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
							.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
							.build();

				// The music stream asks for transient focus that lets others duck; any other
				// stream asks for exclusive transient focus.
				audioFocusRequest =
						new AudioFocusRequest.Builder(stream == AudioManager.STREAM_MUSIC ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
							.setAudioAttributes(playbackAttributes)
							.setOnAudioFocusChangeListener(afChangeListener)
							.build();

				requestResult = audioManager.requestAudioFocus(audioFocusRequest);
				// A failed or delayed grant is handled as an error, which releases the permit, so
				// the sound is dropped rather than waited for.
				if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
					MLog.d(TAG, "### Request for AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK has FAILED");
					onError(player, requestResult, 0);
				} else if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					MLog.d(TAG, "### Request for AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK has been GRANTED");
					player.start();
				} else if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
					MLog.d(TAG, "### Request for AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK has been DELAYED");
					onError(player, requestResult, 0);
				}
			} else {
				final int stream = AudioStreamType.getCurrentAudioStream(ctx);

				// request audio focus while the sound plays
				requestResult = audioManager.requestAudioFocus(afChangeListener,
						stream,
						stream == AudioManager.STREAM_MUSIC ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
				);

				// Only a granted request plays; any other result goes through onError so the
				// permit is not held.
				if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					MLog.d(TAG, "### Request for audio focus has been GRANTED");
					player.start();
				} else {
					MLog.d(TAG, "### Request for audio focus has FAILED");
					onError(player, requestResult, 0);
				}
			}
		} catch (Throwable e) {
			MLog.e(TAG, "### startPlaying failed", e);
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		MLog.e(TAG, String.format("### onError: player=%s, what=%d, extra=%d", player, what, extra));

		int requestResult = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			requestResult = audioManager.abandonAudioFocusRequest(audioFocusRequest);
		} else {
			requestResult = audioManager.abandonAudioFocus(afChangeListener);
		}

		if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			MLog.d(TAG, "### Abandon audio focus request has FAILED");
		} else if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
			MLog.d(TAG, "### Abandon audio focus request has been DELAYED");
		}

		// Errors while stopping or releasing are swallowed so the permit below is still released.
		try {
			if (player.isPlaying()) {
				player.stop();
			}
			if (player.isPlaying()) {
				player.stop();
			}
			if (this.player != null) {
				this.player.reset();
				this.player.release();
				this.player = null;
			}
		} catch (Exception e) {

		}
		soundIsPlayingSemaphore.release();

		return false;
	}
}
