/*
 * Checks SpeedLimitSimilarityWeightingFactor.weight against pairs of candidate match points. The
 * matched speed restriction of each point is fixed by a subclass, and the GPS speed comes from a
 * fake Location. The expected results are zero when there is no previous point or when the matched
 * limit differs from the previous one. When the limits match, the expected weight varies with the
 * GPS speed: 40 at 100 kph, 40 at 110 kph against a 90 kph limit, and 20 at 0 kph.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.location.Location;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.UnilateralSpeedRestriction;
import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;
import au.gov.pelvedex.transport.speedadviser.match.weight.SpeedLimitSimilarityWeightingFactor;

import junit.framework.Assert;

public class TestSpeedLimitSimilarityWeightingFactor extends BaseTestCase
{
	private final SpeedLimitSimilarityWeightingFactor factor = new SpeedLimitSimilarityWeightingFactor();

	public void testName()
	{
		Assert.assertEquals("Speed Limit Similarity", factor.name());
	}

	public void testChangedSpeedLimitGivesZeroWeight()
	{
		MockCandidateMatchPoint prev = createPrevCMP(60);
		CandidateMatchPoint cmp = createNewCMP(70, 70);

		final double weight = factor.weight(prev, cmp);

		Assert.assertEquals(Double.valueOf(0.0), Double.valueOf(weight));
	}

	public void testNullPrevMatchPointGivesZeroWeight()
	{
		CandidateMatchPoint cmp = createNewCMP(60, 60);

		Assert.assertEquals(Double.valueOf(0.0), Double.valueOf(factor.weight(null, cmp)));
	}

	public void testHighwaySpeed()
	{
		MockCandidateMatchPoint prev = createPrevCMP(100);
		CandidateMatchPoint cmp = createNewCMP(100, 100);

		final double weight = factor.weight(prev, cmp);

		// Both sides are rounded to whole numbers, so small fractional differences in the weight
		// do not fail the comparison.
		Assert.assertEquals(Math.round(40.0f), Math.round(weight));
	}

	public void testCitySpeedHigh()
	{
		MockCandidateMatchPoint prev = createPrevCMP(90);
		CandidateMatchPoint cmp = createNewCMP(90, 110);

		final double weight = factor.weight(prev, cmp);

		Assert.assertEquals(Math.round(40.0f), Math.round(weight));
	}

	public void testCitySpeedZero()
	{
		MockCandidateMatchPoint prev = createPrevCMP(90);
		CandidateMatchPoint cmp = createNewCMP(90, 0);

		final double weight = factor.weight(prev, cmp);

		Assert.assertEquals(Math.round(20.0), Math.round(weight));
	}

	private MockCandidateMatchPoint createPrevCMP(int matchedSpeedKph)
	{
		// The previous point gets no GPS fix; only the new point from createNewCMP has one.
		MockCandidateMatchPoint prev = new MockCandidateMatchPoint(matchedSpeedKph);
		return prev;
	}

	private CandidateMatchPoint createNewCMP(int matchedSpeedKph, int gpsSpeedKph)
	{
		MockCandidateMatchPoint cmp;
		cmp = new MockCandidateMatchPoint(matchedSpeedKph);
		// The gps field is assigned directly, giving the candidate a fake fix at the requested
		// speed.
		cmp.gps = new MockLocation(gpsSpeedKph);
		return cmp;
	}

	private class MockCandidateMatchPoint extends CandidateMatchPoint
	{
		private final int matchedSpeedKph;

		public MockCandidateMatchPoint(int matchedSpeedKph)
		{
			this.matchedSpeedKph = matchedSpeedKph;
		}

		@Override
		protected UnilateralSpeedRestriction getMatchedSpeedRestriction()
		{
			// Both limit values are set to the same speed with the NORMAL type, so each mock point
			// has a single matched limit.
			return new UnilateralSpeedRestriction(matchedSpeedKph, matchedSpeedKph, SpeedZoneType.NORMAL);
		}
	}

	private class MockLocation extends Location
	{
		private final int speedInKph;

		public MockLocation(int speedInKph)
		{
			super("mockprovider");
			this.speedInKph = speedInKph;
		}

		@Override
		public float getSpeed()
		{
			// Converts kph to the metres per second that getSpeed reports, e.g. 90 kph becomes 25
			// m/s.
			return speedInKph / 3.6f;
		}
	}
}
