package au.gov.pelvedex.transport.speedadviser.app.user;

import au.gov.pelvedex.transport.speedadviser.R;

/**
 * The type of alert to use to warn the user 
 * when they are exceeding the speed limit.
 */
public enum AlertType {
    /**
     * The display name and drawable are fixed per constant. getDisplayName and
     * getDrawableResourceId return them unchanged.
     */
    MALE_VOICE("Male Voice", R.drawable.button_alerts_speech_male),
    FEMALE_VOICE("Female Voice", R.drawable.button_alerts_speech_female ),
    SOUND_EFFECT("Beep", R.drawable.button_alerts_sound),
    NONE("None", R.drawable.button_alerts_none);

    private final String displayName;
    private final int drawableResourceId;

    AlertType(final String displayName, final int drawableResourceId) {
        this.displayName = displayName;
        this.drawableResourceId = drawableResourceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }
}
