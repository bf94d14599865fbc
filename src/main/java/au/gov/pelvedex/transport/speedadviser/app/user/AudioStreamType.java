package au.gov.pelvedex.transport.speedadviser.app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * The different audio streams used for play-back of the alert tone.
 * Music uses the device speaker in hands free mode.
 * Voice Call uses the handset in private mode.
 */
public enum AudioStreamType {
    /**
     * Each constant pairs a display name with the AudioManager stream constant used for playback.
     */
    STREAM_MUSIC("Music (Default)",  AudioManager.STREAM_MUSIC),
    STREAM_VOICE_CALL("Voice Call", AudioManager.STREAM_VOICE_CALL);
    
    /**
     * This is the shared preferences file name. The getter and the setter must use the same name
     * and key for a saved choice to be read back.
     */
    private static final String KEY_PREFERENCE = "au.gov.pelvedex.transport.speedadviser";
    private static final String KEY_AUDIO_STREAM_TYPE = "audio_stream_type";
    
    private final String displayName;
    private final int audioManagerStreamId;

    AudioStreamType(final String displayName, final int audioManagerStreamId) {
        this.displayName = displayName;
        this.audioManagerStreamId = audioManagerStreamId;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public int getAudioStream() {
        return audioManagerStreamId;
    }
    
    /**
     * Get the audio stream to use for the sound effects and speech.
     * @param context Context in which to save the value to shared application preferences.
     * @return the audio stream as from the values in AudioManager (e.g. AudioManager.STREAM_MUSIC).
     */
    public static int getCurrentAudioStream(final Context context) {
        // Get the current prefs for the device, it's user, its apps, its locations.
        final SharedPreferences prefs = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        // -1 is the sentinel for "no value stored".
        int audioStream = prefs.getInt(KEY_AUDIO_STREAM_TYPE, -1);
        // A missing key means Music, because setAudioStream removes the key for Music. Only Voice
        // Call is ever written, so any stored value maps to Voice Call.
        if (audioStream == -1) {
            // preference not set on this device for this app, use default (music)
            audioStream = STREAM_MUSIC.getAudioStream();
        } else {
            // preference set, use it
            audioStream = STREAM_VOICE_CALL.getAudioStream();
        }
        return audioStream;
    }
    
    /**
     * Saves the audio stream to be used for the sound effects and speech.
     * @param context Context in which to save the value to shared application preferences.
     * @param audioStreamType The audio stream to use for sound effects and voices.
     */
    public static void setAudioStream(final Context context, final AudioStreamType audioStreamType) {
        // Get the current prefs for the device, it's user, its apps, its locations.
        final SharedPreferences prefs = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        // and get an editor for it to store updated values into it.
        final SharedPreferences.Editor editor = prefs.edit();
        // store the audioStream
        switch (audioStreamType) {
        // Music is saved by removing the key, which makes Music the value when nothing was ever
        // chosen.
        case STREAM_MUSIC:
            // use default if the audioStreamType is Music
            editor.remove(KEY_AUDIO_STREAM_TYPE);
            break;
        case STREAM_VOICE_CALL:
            // use a preference value if the audioStreamType is Voice Call
            editor.putInt(KEY_AUDIO_STREAM_TYPE, AudioManager.STREAM_VOICE_CALL);
            break;
        }
        // Commit the edits.
        editor.apply();
    }
}
