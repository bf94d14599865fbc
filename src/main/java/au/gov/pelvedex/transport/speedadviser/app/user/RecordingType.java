/*
 * Gives the two recording choices for a session, each with a display label and a button drawable
 * id; User.setRecording fires a change only when the new constant differs from the current one.
 */
package au.gov.pelvedex.transport.speedadviser.app.user;

import au.gov.pelvedex.transport.speedadviser.R;

/**
 * The type of recording to use in a SpeedAdvice session.
 */
public enum RecordingType {
    RECORDING("Recording", R.drawable.button_record_on),
    NOT_RECORDING("Not Recording", R.drawable.button_record_off);

    private final String displayName;
    private final int drawableResourceId;

    RecordingType(final String displayName, final int drawableResourceId) {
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
