/*
 * Groups test cases: addTestCase queues them, and test() runs them in insertion order, adding each
 * case's TestResult into one suite total.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.MLog;

import java.util.LinkedList;
import java.util.List;

/** Contains multiple test cases. */
public class BaseTestSuite extends BaseTestCase
{
	private TestResult testResult = new TestResult();
	private List<BaseTestCase> testCases = new LinkedList<BaseTestCase>();
	
	/** Adds a test case to this suite. */
	public void addTestCase(BaseTestCase t) 
	{
		testCases.add(t);
	}
	
	/**
	 * 	@inheritDoc
	 */
	@Override
	public TestResult test()
	{
		try
		{
			for (int i = 0; i < testCases.size(); i++)
			{
				TestResult result = testCases.get(i).test();
				testResult.add(result);
			}
		}
		catch (Throwable e)
		{
			// A throwable escaping one case stops the remaining cases, but the totals gathered so
			// far are still returned.
			MLog.w(getClass().getSimpleName(), e);
		}
		
		return testResult;
	}
}
