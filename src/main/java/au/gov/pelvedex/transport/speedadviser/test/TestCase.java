package au.gov.pelvedex.transport.speedadviser.test;

/** A single test case. */
public interface TestCase
{
	/** Run a single test case. */
	public TestResult test();
}
