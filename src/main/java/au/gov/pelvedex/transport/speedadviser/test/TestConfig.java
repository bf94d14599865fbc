/*
 * Sanity-checks the parsed Config passed in: it exists, has a build name, hides the learner
 * licence type, has a non-negative too-fast percentage, and lists at least one too-fast
 * announcement epoch.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.Config;

import java.util.List;

import junit.framework.Assert;

/** Tests access to the parsed configuration file. */
public class TestConfig extends BaseTestCase 
{
	private final Config cfg;
	
	public TestConfig(Config cfg)
	{
		this.cfg = cfg;
	}
	
	//NOTE only simple test cases added for now.
	
	public void testInitConfig()
	{
		Assert.assertNotNull(cfg);
	}
	
	public void testBuildName()
	{
		Assert.assertNotNull(cfg.buildName());
	}
	
	public void testShowLearnerLicenceType()
	{
		Assert.assertEquals(false, cfg.showLearnerLicenceType());
	}
	
	public void testPercentageKphOverSpeedConsideredTooFast()
	{
		Assert.assertTrue(cfg.percentageKphOverSpeedConsideredTooFast() >= 0);
	}
	
	public void testTooFastAnnouncementEpochs()
	{
		// A null list and an empty list both fail this test.
		List<Integer> epochs = cfg.tooFastAnnouncementEpochs();
		Assert.assertNotNull(epochs);
		Assert.assertFalse(epochs.isEmpty());
	}
}
