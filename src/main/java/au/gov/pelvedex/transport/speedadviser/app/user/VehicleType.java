/*
 * Lists the vehicle classes a user may drive, each with a display label and a button drawable id;
 * User.setVehicle stores the chosen constant and notifies VEHICLE_PROPERTY listeners on every
 * call, even when unchanged.
 */
package au.gov.pelvedex.transport.speedadviser.app.user;

import au.gov.pelvedex.transport.speedadviser.R;

/**
 * The different types of vehicles that a user may use.
 */
public enum VehicleType {
    LIGHT("Light", R.drawable.button_vehicle_light),
    HEAVY("Heavy", R.drawable.button_vehicle_heavy);

    private final String displayName;
    private final int drawableResourceId;

    VehicleType(final String displayName, final int drawableResourceId) {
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
