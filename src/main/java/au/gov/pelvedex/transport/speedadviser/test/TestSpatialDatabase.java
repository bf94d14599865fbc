/*
 * Runs checks against a SpatialDatabase passed in through the constructor, so every test method in
 * an instance uses the same database. Most tests either look up a zone by its numeric id and check
 * that the returned zone carries that id, or search the spatial index from the root node for a
 * latitude and longitude and check the set of node ids collected. testLookAhead only logs: it
 * builds a start point on the second segment of a zone's polyline, asks the database to look ahead
 * for a school zone and projects an outside point onto the polyline, all without assertions.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.db.LookAheadResult;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.Polyline;
import au.gov.pelvedex.transport.speedadviser.match.geom.PolylineSegment;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

public class TestSpatialDatabase extends BaseTestCase
{
	private static final String TAG = TestSpatialDatabase.class.getSimpleName();

	/**
	 * Expected to be non-null (see testDb); the zone and node lookups below depend on the data it
	 * holds.
	 */
	private final SpatialDatabase db;

	public TestSpatialDatabase(SpatialDatabase db)
	{
		this.db = db;
	}

	public void testLookAhead()
	{
		SpeedZone z = db.findZone(20360012612510L);

		Polyline pl = z.getPolyline();
		// A polyline with n vertexes has n - 1 segments, e.g. 5 vertexes give 4; the code below
		// reads segment 1, so this zone needs at least three vertexes.
		int numSegments = pl.getVertexes().size() - 1;
		MLog.d(TAG, "Num segments in Adelaide St = " + numSegments);

		PolylineSegment startSegment = pl.getSegment(0);
		LatLng expectedProjected = startSegment.getFrom().toLatLng();
		LatLng nextExpectedProjected = startSegment.getTo().toLatLng();

		final PolylineSegment secondSegment = pl.getSegment(1);
		MLog.d(TAG, String.format("Start segment is from %s to %s", expectedProjected, nextExpectedProjected));
		MLog.d(TAG, String.format("Second segment is from %s to %s", secondSegment.getFrom(), secondSegment.getTo()));

		MLog.d(TAG, "Length of Adelaide St (m) =" + pl.calculateLengthInMetres());
		MLog.d(TAG, "Length of startsegment in Adelaide St (m) =" + startSegment.calculateLength());
		MLog.d(TAG, "Length of secondSegment in Adelaide St (m) = " + secondSegment.calculateLength());

		// The arguments are ordered longitude then latitude, the reverse of the LatLng constructor
		// calls in this class.
		XYPoint xyPoint = new XYPoint(150.782025, -33.769314);
		// Pairs the point with secondSegment, giving the position on the zone's polyline from
		// which the lookahead starts.
		ProjectedPoint startAt = new ProjectedPoint(xyPoint, secondSegment);

		TravelDirection direction = TravelDirection.FORWARD;
		double gpsHeading = 10.0;
		final double lookAheadMetres = 700.0;
		SpeedZoneType targetZoneType = SpeedZoneType.SCHOOL;

		// The result may be null, which is handled below; it is only logged, so the test passes
		// whatever is found unless a call throws.
		LookAheadResult lar = db.lookAhead(startAt, z, direction, gpsHeading, lookAheadMetres, targetZoneType);
		if (lar != null)
		{
			MLog.d(TAG, "**** Result of lookahead: " +
					"zone id=" + lar.lookedAtZone().getZoneId() +
					", direction=" + lar.lookedAtDirection());
		}
		else
		{
			MLog.d(TAG, "******** Result of lookahead is null");
		}

		MLog.d(TAG, "******** FINISHED TESTING LOOKAHEAD ************");

		MLog.d(TAG, "****** TESTING PROJECTING POINTS ********");
		double lat = -33.768318;
		double lng = 150.781147;
		LatLng point = new LatLng(lat, lng);
		// This is the same polyline as pl, taken again from z.
		Polyline australiaSt = z.getPolyline();
		// The point is converted to XY form first because projectExternalPoint takes an XYPoint.
		ProjectedPoint projectedPoint = australiaSt.projectExternalPoint(point.toXYPoint());
		MLog.d(TAG, String.format("Projection of %f,%f to australia st gives %s", lat, lng, projectedPoint));
		MLog.d(TAG, "***** FINISHED TESTING PROJECTING POINTS ********");
	}

	public void testDb()
	{
		Assert.assertNotNull(db);
	}

	public void testReleaseDate()
	{
		Assert.assertNotNull(db.getReleaseDate());
	}

	public void testVersion()
	{
		Assert.assertNotNull(db.getVersion());
	}

	public void testGetRootNodeId()
	{
		long rootNodeId = db.getRootNodeId();
		// The root id is only required to be zero or more.
		Assert.assertTrue(rootNodeId >= 0);
	}

	public void testSearchNodeInSydney()
	{
		Set<Long> nodeIds = new HashSet<Long>();
		LatLng here = new LatLng(-33.891384,151.214235);

		// searchNode adds matching ids to the set passed in rather than returning them, so each
		// test starts with a new empty set.
		db.searchNode(db.getRootNodeId(), here, nodeIds);

		Assert.assertTrue(!nodeIds.isEmpty());

		// Only the presence of these ids is checked; extra ids in the set do not fail the test.
		Assert.assertTrue(nodeIds.contains(20360003295656L));
		Assert.assertTrue(nodeIds.contains(20360002765184L));
	}

	public void testSearchNodeInPortMacquarie()
	{
		Set<Long> nodeIds = new HashSet<Long>();
		LatLng here = new LatLng(-31.431339,152.9067);

		db.searchNode(db.getRootNodeId(), here, nodeIds);

		Assert.assertTrue(!nodeIds.isEmpty());

		Assert.assertTrue(nodeIds.contains(20360002458614L));
	}

	public void testSearchNodeInParkes()
	{
		Set<Long> nodeIds = new HashSet<Long>();
		LatLng here = new LatLng(-33.136956,148.179194);

		db.searchNode(db.getRootNodeId(), here, nodeIds);

		Assert.assertTrue(!nodeIds.isEmpty());

		Assert.assertTrue(nodeIds.contains(20360002551075L));
		Assert.assertTrue(nodeIds.contains(20360002398952L));
		Assert.assertTrue(nodeIds.contains(20360002094919L));
		Assert.assertTrue(nodeIds.contains(20360002057528L));
		Assert.assertTrue(nodeIds.contains(20360002216235L));
	}

	public void testFindZoneInSydney()
	{
		SpeedZone z;

		z = db.findZone(20360002310312L);

		Assert.assertNotNull(z);
		// The zone must carry the requested id, not merely be non-null.
		Assert.assertEquals(20360002310312L, z.getZoneId());
	}

	public void testFindZoneInPortMacquarie()
	{
		SpeedZone z;

		z = db.findZone(20360002061161L);

		Assert.assertNotNull(z);
		Assert.assertEquals(20360002061161L, z.getZoneId());
	}

	public void testSearchNodeInACT()
	{
		Set<Long> nodeIds = new HashSet<Long>();
		LatLng here = new LatLng(-35.296708,149.121056);

		db.searchNode(db.getRootNodeId(), here, nodeIds);

		// This coordinate is expected to lie outside every indexed node, so the set must remain
		// empty.
		Assert.assertTrue(nodeIds.isEmpty());
	}

	public void testSearchNodeInNaremburn()
	{
		Set<Long> nodeIds = new HashSet<Long>();

		LatLng here = new LatLng(-33.818705,151.200936);

		db.searchNode(db.getRootNodeId(), here, nodeIds);

		Assert.assertFalse(nodeIds.isEmpty());

		Assert.assertTrue(nodeIds.contains(20360002535169L));
		Assert.assertTrue(nodeIds.contains(20360002626242L));
	}

	public void testFindZoneInParkes()
	{
		SpeedZone z;

		z = db.findZone(20360001863301L);

		Assert.assertNotNull(z);
		Assert.assertEquals(20360001863301L, z.getZoneId());
	}

	public void testFindZoneInBathurst()
	{
		SpeedZone z;

		z = db.findZone(20360001930833L);

		Assert.assertNotNull(z);
		Assert.assertEquals(20360001930833L, z.getZoneId());
	}

	public void testFindZoneInNaremburn()
	{
		SpeedZone z;

		z = db.findZone(20360002310307L);

		Assert.assertNotNull(z);
		Assert.assertEquals(20360002310307L, z.getZoneId());
	}
}
