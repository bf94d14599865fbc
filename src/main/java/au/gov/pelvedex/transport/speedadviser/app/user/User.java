package au.gov.pelvedex.transport.speedadviser.app.user;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Class to encapsulate information about a user of this app, its
 * licence type, vehicle type, recording and alert system.
 */
public class User {
    
    public static final String ALERT_PROPERTY = "alert";
    public static final String LICENCE_PROPERTY = "licence";
    public static final String RECORDING_PROPERTY = "recording";
    public static final String VEHICLE_PROPERTY = "vehicle";
    
    private AlertType alert;
    private LicenceType licence;
    private RecordingType recording;
    private VehicleType vehicle;
    private PropertyChangeSupport support;
    
    /**
     * Constructs a user of the app.
     * @param licence Type of licence that the user has.
     * @param vehicle Type of vehicle that the user will be using.
     * @param recording Type of recording that we shall make during the journey.
     * @param alert Type of alert that we shall use to warn the user they are exceeding a speed limit.
     */
    public User(final LicenceType licence, final VehicleType vehicle, final RecordingType recording, final AlertType alert) {
        this.licence = licence;
        this.vehicle = vehicle;
        this.recording = recording;
        this.alert = alert;
        // Listeners register against this support object per property name. It exists from
        // construction, so setters may fire at any time.
        support = new PropertyChangeSupport(this);
    }
    
    /**
     * Adds the {@link PropertyChangeListener} to be notified 
     * to the specified property in this user state.
     * @param listener The listener to notify.
     * @param propertyName One of the static property names defined within this class.
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }
    
    public AlertType getAlert() {
        return alert;
    }
    
    public LicenceType getLicence() {
        return licence;
    }
    
    public RecordingType getRecording() {
        return recording;
    }
    
    public VehicleType getVehicle() {
        return vehicle;
    }
    
    /**
     * Removes the {@link PropertyChangeListener} to be notified 
     * from the specified property in this user state.
     * @param listener The listener to notify.
     * @param propertyName One of the static property names defined within this class.
     */
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }
    
    /**
     * Set the alert type that this user has selected.
     * @param alert Type of alert to set.
     */
    public void setAlert(final AlertType alert) {
        this.alert = alert;
        support.firePropertyChange(ALERT_PROPERTY, null, this.alert);
    }
    
    /**
     * Set the type of licence that this user has.
     * @param licence Type of licence that this user holds.
     */
    public void setLicence(final LicenceType licence) {
        this.licence = licence;
        // This fires on every call, like setAlert, because the old value is given as null.
        support.firePropertyChange(LICENCE_PROPERTY, null, this.licence);
    }
    
    /**
     * Set the recording type that this user has selected.
     * @param recording Type of recording to use in the SpeedAdvice session.
     */
    public void setRecording(final RecordingType recording) {
        // Unlike the other setters, recording listeners are notified only when the value actually
        // changes.
        if (this.recording != recording) {
            this.recording = recording;
            support.firePropertyChange(RECORDING_PROPERTY, null, this.recording);
        }
    }
    
    /**
     * Set the vehicle type that this user has selected.
     * @param vehicle Type of vehicle to set.
     */
    public void setVehicle(final VehicleType vehicle) {
        this.vehicle = vehicle;
        // This fires on every call, even when the vehicle type is unchanged.
        support.firePropertyChange(VEHICLE_PROPERTY, null, this.vehicle);
    }
    
    @Override
    public String toString() {
        // Produces a text such as "licence=P1,vehicle=LIGHT,recording=RECORDING,alert=NONE" from
        // the enum names.
        final StringBuffer sb = new StringBuffer();
        sb.append("licence=" + licence);
        sb.append(",vehicle=" + vehicle);
        sb.append(",recording=" + recording);
        sb.append(",alert=" + alert);
        return sb.toString();
    }
}
