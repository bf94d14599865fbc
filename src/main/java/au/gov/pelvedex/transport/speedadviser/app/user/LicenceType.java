/*
 * Lists the licence categories a user can hold, each paired with a display label and the drawable
 * resource id of its button image; User keeps one and fires a change event on every setLicence
 * call.
 */
package au.gov.pelvedex.transport.speedadviser.app.user;

import au.gov.pelvedex.transport.speedadviser.R;

/**
 * The different types of licence that a user may have.
 */
public enum LicenceType {
    LEARNER("Learner", R.drawable.button_licence_lplate),
    P1("Provisional (P1)", R.drawable.button_licence_p1plate),
    P2("Provisional (P2)", R.drawable.button_licence_p2plate),
    FULL("Full", R.drawable.button_licence_full);

    private final String displayName;
    private final int drawableResourceId;

    /**
     * Both values are fixed per constant when the enum class loads.
     */
    LicenceType(final String displayName, final int drawableResourceId) {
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
