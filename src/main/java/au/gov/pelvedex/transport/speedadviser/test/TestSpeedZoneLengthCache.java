/*
 * Checks SpeedZoneLengthCache as a bounded map from zone id to length: stored values come back,
 * ids that were never stored report a negative length, and inserting past capacity evicts the
 * oldest entry.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.match.geom.SpeedZoneLengthCache;

import junit.framework.Assert;

public class TestSpeedZoneLengthCache extends BaseTestCase {

    /**
     * Allowed difference, 0.1 metres, when comparing a stored length with the one read back.
     */
    private static final double TOLERANCE_METRES = 1E-1;

    public void testConstructor() {
        SpeedZoneLengthCache cache = new SpeedZoneLengthCache(10);
        Assert.assertNotNull(cache);
    }

    public void testPutContainsGet() {
        SpeedZoneLengthCache cache = new SpeedZoneLengthCache(10);
        cache.put(Long.valueOf(1000), 125.5);
        Assert.assertTrue(cache.contains(Long.valueOf(1000)));
        Assert.assertEquals(125.5, cache.get(Long.valueOf(1000)), TOLERANCE_METRES);
    }

    /**
     * A miss is signalled by a value below zero rather than by an exception or a null.
     */
    public void testGetNotContained() {
        SpeedZoneLengthCache cache = new SpeedZoneLengthCache(10);
        Assert.assertFalse(cache.contains(Long.valueOf(1000)));
        Assert.assertTrue(cache.get(Long.valueOf(1000)) < 0);
    }

    public void testOverflowRemovesOldest() {
        // we should only be able to store two entries in the cache.
        SpeedZoneLengthCache cache = new SpeedZoneLengthCache(2);
        cache.put(Long.valueOf(1000), 125.5);
        cache.put(Long.valueOf(1001), 130.0);
        Assert.assertTrue(cache.contains(Long.valueOf(1000)));
        Assert.assertTrue(cache.contains(Long.valueOf(1001)));

        // The third put exceeds the capacity of 2 and evicts 1000, the first inserted, while 1001
        // and 1002 stay.
        cache.put(Long.valueOf(1002), 140.0);
        Assert.assertTrue(cache.contains(Long.valueOf(1001)));
        Assert.assertTrue(cache.contains(Long.valueOf(1002)));
        Assert.assertFalse(cache.contains(Long.valueOf(1000)));
    }
}
