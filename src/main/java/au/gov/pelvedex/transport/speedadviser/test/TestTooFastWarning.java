/*
 * Drives a TooFastWarning through its epochs and checks two counters plus the pulsing state of a
 * shared speed limit sign. The warning is given a schedule holding one epoch index, 1, at which an
 * audio announcement is due. Each nextEpoch call advances the epoch counter and keeps the sign
 * pulsing. It also advances the announcement counter once the scheduled epoch is reached. stop
 * returns both counters to 0 and ends the pulse.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;
import au.gov.pelvedex.transport.speedadviser.audio.TooFastWarning;
import au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class TestTooFastWarning extends BaseTestCase {

    /**
     * Schedule of 0-based epochs that trigger an announcement; it holds the single entry 1, so
     * only the second epoch speaks.
     */
    private final List<Integer> announcementEpochs = new LinkedList<Integer>();
    private final Announcer announcer;
    /**
     * Shared by every test, so its pulsing state carries over from one test to the next unless
     * cleared.
     */
    private final SpeedLimitSign speedLimitSign;

    public TestTooFastWarning(SpeedLimitSign speedLimitSign, Context context,
            Config config, User user) {

        this.announcer = new MockAnnouncer(context, config, user);
        this.speedLimitSign = speedLimitSign;

        // 0-based epoch index
        announcementEpochs.add(1);

    }

    public void testInit() {

        // Clears any pulse left by an earlier test, so the not-pulsing assertion reflects only the
        // new warning.
        safeStopPulse();

        final TooFastWarning warning = new TooFastWarning(this.announcer,
                this.speedLimitSign, this.announcementEpochs, 50);

        Assert.assertNotNull(warning);

        Assert.assertFalse(this.speedLimitSign.isPulsing());
        Assert.assertEquals(0, warning.getNextEpochIndex());
        Assert.assertEquals(0, warning.getNextAnnouncementIndex());
    }

    public void testPulseNoAudioOnFirstEpoch() {

        safeStopPulse();

        final TooFastWarning warning = new TooFastWarning(this.announcer,
                this.speedLimitSign, this.announcementEpochs, 50);
        // Epoch 0 is not in the schedule: the sign starts pulsing but the announcement counter
        // stays at 0.
        warning.nextEpoch();

        Assert.assertTrue(this.speedLimitSign.isPulsing());
        Assert.assertEquals(1, warning.getNextEpochIndex());
        Assert.assertEquals(0, warning.getNextAnnouncementIndex());

        safeStopPulse();
    }

    public void testPulseAndAudioOnSecondEpoch() {

        safeStopPulse();

        final TooFastWarning warning = new TooFastWarning(this.announcer,
                this.speedLimitSign, this.announcementEpochs, 50);

        warning.nextEpoch();
        // The second call runs epoch 1, which is scheduled, so the announcement counter moves to
        // 1.
        warning.nextEpoch();

        Assert.assertTrue(this.speedLimitSign.isPulsing());
        Assert.assertEquals(2, warning.getNextEpochIndex());
        Assert.assertEquals(1, warning.getNextAnnouncementIndex());

        safeStopPulse();
    }

    public void testPulseAndNoAudioAfterSecondEpoch() {

        safeStopPulse();

        final TooFastWarning warning = new TooFastWarning(this.announcer,
                this.speedLimitSign, this.announcementEpochs, 50);

        warning.nextEpoch();
        warning.nextEpoch();
        // Epoch 2 is beyond the one-entry schedule, so the announcement counter stays at 1 while
        // the epoch counter reaches 3.
        warning.nextEpoch();

        Assert.assertTrue(this.speedLimitSign.isPulsing());
        Assert.assertEquals(3, warning.getNextEpochIndex());
        Assert.assertEquals(1, warning.getNextAnnouncementIndex());

        safeStopPulse();
    }

    public void testStop() {

        safeStopPulse();

        final TooFastWarning warning = new TooFastWarning(this.announcer,
                this.speedLimitSign, this.announcementEpochs, 50);

        warning.nextEpoch();
        // stop both ends the pulse and resets the counters, so the warning is back at epoch 0
        // afterwards.
        warning.stop();

        Assert.assertFalse(this.speedLimitSign.isPulsing());
        Assert.assertEquals(0, warning.getNextEpochIndex());
        Assert.assertEquals(0, warning.getNextAnnouncementIndex());
    }

    /**
     * Calls stopPulse only when isPulsing reports true, so each test can start and end with a
     * still sign whatever state it was left in.
     */
    private void safeStopPulse() {

        if (this.speedLimitSign.isPulsing()) {
            this.speedLimitSign.stopPulse();
        }
    }
}
