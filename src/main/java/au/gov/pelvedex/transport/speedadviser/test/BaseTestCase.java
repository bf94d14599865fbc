/*
 * Runs every public method whose name starts with "test" by reflection and tallies passes and
 * failures into a TestResult; any throwable from a method counts as one failure.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.MLog;

import java.lang.reflect.Method;

import junit.framework.Assert;

/** Base class for all test cases. */
public class BaseTestCase extends Assert implements TestCase
{
	protected int numFailures = 0;
	protected int numSuccesses = 0;
		
	/** @inheritDoc */
	@Override
	public TestResult test()
	{
		for (Method m: getClass().getMethods())
		{
			// The length check skips test() itself, which would otherwise call itself.
			if (m.getName().startsWith("test") && (m.getName().length() > 4))
			{
				try
				{
					m.invoke(this, (Object[])null);
					numSuccesses++;
				}
				catch (Throwable e)
				{
					numFailures++;
					MLog.w(getClass().getSimpleName(), 
						"Test failure in method " + m.getName());
					// Failures thrown inside a test method arrive wrapped by invoke, so the cause
					// holds the real error.
					MLog.w(getClass().getSimpleName(), e.getCause()); // cause can be null
				}
			}
		}
		return new TestResult(numSuccesses, numFailures);
	}
}
