/*
 * Checks that User reports changes to its licence, vehicle and recording settings to property
 * change listeners registered under a property name. Each test builds a user with known starting
 * values and listens on one property. It then sets a different value and checks both the getter
 * and the event the listener captured.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.user.AlertType;
import au.gov.pelvedex.transport.speedadviser.app.user.LicenceType;
import au.gov.pelvedex.transport.speedadviser.app.user.RecordingType;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import junit.framework.Assert;

public class TestUser extends BaseTestCase {

    public void testLicenceProperty() {

        // The value set below differs from this starting value, so the setter has a real change to
        // report.
        User user = new User(LicenceType.FULL, VehicleType.LIGHT,
                RecordingType.NOT_RECORDING, AlertType.FEMALE_VOICE);

        MockPropertyChangeListener listener = new MockPropertyChangeListener();

        // The listener is registered for "licence" only, and the recorded property name confirms
        // the event carried that same name.
        user.addPropertyChangeListener("licence", listener);
        user.setLicence(LicenceType.LEARNER);

        Assert.assertEquals(LicenceType.LEARNER, user.getLicence());
        Assert.assertEquals(LicenceType.LEARNER, listener.newValue);
        Assert.assertEquals("licence", listener.propertyName);
    }

    public void testVehicleProperty() {

        User user = new User(LicenceType.FULL, VehicleType.LIGHT,
                RecordingType.NOT_RECORDING, AlertType.FEMALE_VOICE);

        MockPropertyChangeListener listener = new MockPropertyChangeListener();

        user.addPropertyChangeListener("vehicle", listener);
        user.setVehicle(VehicleType.HEAVY);

        Assert.assertEquals(VehicleType.HEAVY, user.getVehicle());
        Assert.assertEquals(VehicleType.HEAVY, listener.newValue);
        Assert.assertEquals("vehicle", listener.propertyName);
    }

    public void testRecordingProperty() {

        User user = new User(LicenceType.FULL, VehicleType.LIGHT,
                RecordingType.NOT_RECORDING, AlertType.FEMALE_VOICE);

        MockPropertyChangeListener listener = new MockPropertyChangeListener();

        user.addPropertyChangeListener("recording", listener);
        user.setRecording(RecordingType.RECORDING);

        Assert.assertEquals(RecordingType.RECORDING, user.getRecording());
        Assert.assertEquals(RecordingType.RECORDING, listener.newValue);
        Assert.assertEquals("recording", listener.propertyName);
    }

    /**
     * Keeps only the last event's new value and property name; both stay null if no event arrives,
     * which makes the assertions fail.
     */
    private class MockPropertyChangeListener implements PropertyChangeListener {

        public Object newValue;
        public String propertyName;

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            newValue = event.getNewValue();
            propertyName = event.getPropertyName();
        }
    }
}
