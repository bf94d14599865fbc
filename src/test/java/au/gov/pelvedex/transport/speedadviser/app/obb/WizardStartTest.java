package au.gov.pelvedex.transport.speedadviser.app.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizardStartTest {

    @Test
    public void launcherWithNothingInstalledShowsWelcomeWithObbSizes() {
        SetupWizardDirectorActivity director = Robolectric.buildActivity(SetupWizardDirectorActivity.class).setup().get();
        Intent next = shadowOf(director).getNextStartedActivity();
        assertEquals(SetupWizardWelcomePageActivity.class.getName(), next.getComponent().getClassName());

        SetupWizardWelcomePageActivity welcome = Robolectric.buildActivity(SetupWizardWelcomePageActivity.class, next).setup().get();
        String header = ((TextView) welcome.findViewById(SetupWizardWelcomePageActivity.HEADER_VIEW_ID)).getText().toString();
        assertTrue(header, header.contains("download 9KB of speed zone data"));
        assertTrue(header, header.contains("5MB of free space"));
    }
}
