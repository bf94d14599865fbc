/*
 * Checks the bearing-similarity factor's name and its weight at deviations of 0, ±180 and ±360
 * degrees. The factor never reads the previous point, so every call passes null.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.CandidateMatchPoint;
import au.gov.pelvedex.transport.speedadviser.match.weight.BearingSimilarityWeightingFactor;

import junit.framework.Assert;

public class TestBearingSimilarityWeightingFactor extends BaseTestCase 
{
	private final BearingSimilarityWeightingFactor f;
	
	public TestBearingSimilarityWeightingFactor()
	{
		f = new BearingSimilarityWeightingFactor();
	}
	
	public void testName()
	{
		Assert.assertEquals("Bearing Similarity", f.name());
	}

	public void testNullPrevMatchPoint()
	{
		CandidateMatchPoint cmp = createCMPWithDeviation(0);
		Assert.assertEquals(Double.valueOf(150.0), Double.valueOf(f.weight(null,  cmp)));
	}
	
	public void testZeroDeviationGetsMaxWeighting()
	{
		CandidateMatchPoint cmp = createCMPWithDeviation(0);
		Assert.assertEquals(Double.valueOf(150.0), Double.valueOf(f.weight(null,  cmp)));
	}
	
	public void test180DeviationGetsMinWeighting()
	{
		CandidateMatchPoint cmp = createCMPWithDeviation(180);
		// 180 is folded to 360 - 180 = 180, so the weight is (180 - 180) * 150 / 180 = 0.
		Assert.assertEquals(Double.valueOf(0.0), Double.valueOf(f.weight(null,  cmp)));
	}
	
	public void testMinus180DeviationGetsMinWeighting()
	{
		CandidateMatchPoint cmp = createCMPWithDeviation(-180);
		// -180 is first shifted up to 180 and then scored as above, giving 0.
		Assert.assertEquals(Double.valueOf(0.0), Double.valueOf(f.weight(null,  cmp)));
	}
	
	public void test360DeviationGetsMaxWeighting()
	{
		CandidateMatchPoint cmp = createCMPWithDeviation(360);
		// 360 folds to 0 and -360 shifts to 0, so both score (180 - 0) * 150 / 180 = 150.
		Assert.assertEquals(Double.valueOf(150.0), Double.valueOf(f.weight(null,  cmp)));
	}
	
	public void testMinus360DeviationGetsMaxWeighting()
	{
		CandidateMatchPoint cmp = createCMPWithDeviation(-360);
		Assert.assertEquals(Double.valueOf(150.0), Double.valueOf(f.weight(null,  cmp)));
	}
	
	private CandidateMatchPoint createCMPWithDeviation(double deviationFromCourse)
	{
		// Only deviationFromCourse is set, since it is the only field this factor reads.
		CandidateMatchPoint cmp = new CandidateMatchPoint();
		cmp.deviationFromCourse = deviationFromCourse;
		return cmp;
	}
}
