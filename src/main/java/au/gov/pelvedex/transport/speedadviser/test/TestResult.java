/*
 * Keeps a running tally of passed and failed test counts. The add method merges another tally into
 * this one, count by count.
 */
package au.gov.pelvedex.transport.speedadviser.test;

public class TestResult {

    private int numSuccesses;
    private int numFailures;

    public TestResult() {
        numSuccesses = 0;
        numFailures = 0;
    }

    public TestResult(int numSuccesses,int numFailures) {
        this.numSuccesses = numSuccesses;
        this.numFailures = numFailures;
    }

    /**
     * For example, adding 2 successes and 0 failures to 3 and 1 gives 5 and 1. The argument must
     * not be null.
     */
    public void add(TestResult result) {
        this.numSuccesses += result.getNumSuccesses();
        this.numFailures += result.getNumFailures();
    }

    public int getNumFailures() {
        return numFailures;
    }

    public int getNumSuccesses() {
        return numSuccesses;
    }
}
