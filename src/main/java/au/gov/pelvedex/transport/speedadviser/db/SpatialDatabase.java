/*
 * Serves speed-zone geometry, an R-tree spatial index, sunrise and sunset times, school calendar
 * data and system key/value pairs from an SQLite file that is opened on first use. Each public
 * query first calls ensureDatabaseIsConnected and then the ensure method for the table group it
 * needs; each of these loads its tables into in-memory fields once and sets a flag so later calls
 * skip the load. Zone rows become SpeedZone objects whose polylines are decoded from little-endian
 * coordinate blobs. searchNode walks the R-tree collecting zone ids near a point, lookAhead
 * follows connected zones junction by junction to find the next zone of requested types, and the
 * school methods combine terms, holidays and operating periods to decide whether a school zone is
 * active.
 */
package au.gov.pelvedex.transport.speedadviser.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.DaylightEvent;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.app.SchoolZoneEnforcementMode;
import au.gov.pelvedex.transport.speedadviser.geo.DayNightTransition;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYear;
import au.gov.pelvedex.transport.speedadviser.geo.DayOfYearAndTimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.DaylightHours;
import au.gov.pelvedex.transport.speedadviser.geo.NonStandardSchool;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolTerm;
import au.gov.pelvedex.transport.speedadviser.geo.SchoolZonePeriodOfOperation;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TimeOfDay;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.geo.UnilateralSpeedRestriction;
import au.gov.pelvedex.transport.speedadviser.match.geom.GeoRectangle;
import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.Polyline;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;
import au.gov.pelvedex.transport.speedadviser.match.geom.SpeedZoneLengthCache;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the map data.
 * The underlying SQLite database has the lookups in an R-tree.
 * The data provided by the database can be categorised as follows:
 * 1. Speed zone map data such as geometry and speed restrictions.
 * 2. System data such as database release date
 * 3. Information required to work out when a school zone is operating, like:
 *    school term, non-standard operating times for certain schools, public holidays.
 */
public class SpatialDatabase {

    /**
     * Sentinel for both node ids and zone ids; it is widened to a long when compared against the
     * result of findZoneIdForNode.
     */
    private static final int UNKNOWN_ID = -1;
    /**
     * Cap on lookAhead passes. The counter is incremented after each pass and checked with '>', so
     * the loop runs at most five passes before stopping.
     */
    private static final int MAX_ZONES_TRAVERSED_IN_LOOKAHEAD = 4;
    private static final String TAG = "SpatialDatabase";

    private final String dbpath;
    private final Config config;
    private final Context context;

    /**
     * Stays null until ensureDatabaseIsConnected opens the file.
     */
    private SQLiteDatabase db;
    /**
     * Holds UNKNOWN_ID until map data is loaded, and still holds it afterwards if neither the
     * largest nor the smallest parent id turns out to be the root.
     */
    private int rootNodeId = UNKNOWN_ID;

    private DaylightHours defaultDaylightHours;
    /**
     * Keyed by the DAY text exactly as stored in SUNRISE_SUNSET. Lookups use DayOfYear.toString(),
     * so a day only matches if both produce the same text.
     */
    private final Map<String, DaylightHours> daylightHoursPerDayOfYear;
    /**
     * Filled from the first two columns of each ISA_SYSTEM row; a repeated key keeps the value of
     * the last row read.
     */
    private Map<String, String> system;
    /**
     * Kept in the order the query returns rows; the first-term and last-term accessors simply take
     * the two ends of this list.
     */
    private List<SchoolTerm> schoolTerms;
    private Set<DayOfYear> publicHolidays;
    private Set<SchoolZonePeriodOfOperation> defaultSchoolZoneOperatingTimes;
    private Set<NonStandardSchool> nonStandardSchools;

    /**
     * Each flag is set only after its loader returns, so a loader that throws leaves the flag
     * false and the load is tried again on the next call.
     */
    private boolean databaseConnectedFlag;
    private boolean daylightDataReadyFlag;
    private boolean systemDataReadyFlag;
    private boolean mapDataReadyFlag;
    private boolean schoolDataReadyFlag;

    /**
     * Cache of calculated speed zone lengths, keyed by zone id.
     */
    private final SpeedZoneLengthCache speedZoneLengthCache = new SpeedZoneLengthCache(10);

    /**
     * Does no I/O; the database is opened and data loaded lazily by the ensure methods.
     */
    public SpatialDatabase(Context context, String dbpath, Config config) {
        super();
        this.config = config;
        this.daylightHoursPerDayOfYear = new HashMap<>();
        this.context = context;
        this.dbpath = dbpath;
    }

    /**
     * Reads the blob as consecutive 8-byte doubles, then pairs them as latitude, longitude. For
     * example, a 32-byte blob gives four doubles and two points. Bytes left over after the last
     * full group of eight, or a final unpaired double, are ignored, and an empty blob gives a
     * polyline with no points.
     */
    private Polyline byteArrayToPolyline(byte[] b) {
        List<Double> doubles = new LinkedList<>();
        for( int doubleIndex = 0; doubleIndex < b.length/8; doubleIndex++) {
            List<Byte> byteList = new LinkedList<>();
            for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
                int index = doubleIndex*8+byteIndex;
                byte thisByte = b[index];
                byteList.add(thisByte);
            }
            // Each group of eight is passed in blob order; eightBytesToDoubleUsingByteBuffer does
            // the byte reversal.
            double d = eightBytesToDoubleUsingByteBuffer(byteList);
            doubles.add(d);
        }

        List<LatLng> latLngs = new LinkedList<>();
        // Even positions hold latitude and odd positions longitude, so doubles [a, b, c, d] become
        // points (a, b) and (c, d).
        for( int i = 0; i < doubles.size()/2; i++) {
            double lat = doubles.get(2 * i);
            double lng = doubles.get(2 * i + 1);
            latLngs.add(new LatLng(lat, lng));
        }
        return new Polyline(latLngs);
    }

    public void close()
    {
        // The guard makes a second close, or a close before any query opened the file, do nothing.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Picks the direction to use on zone2 so that travel continues through the junction it shares
     * with zone1. If both zones end at the same to-junction, travel on zone2 runs the other way;
     * if zone1's to-junction is zone2's from-junction, or zone1's from-junction is zone2's
     * to-junction, the direction is kept; any other case, such as both sharing a from-junction, is
     * reversed. Example: travelling FORWARD on zone1 into its to-junction J, where zone2 also ends
     * at J, gives the reverse of FORWARD on zone2. The first matching test wins when zones share
     * both junctions.
     */
    private TravelDirection continuousTravelDirection
            (TravelDirection start, SpeedZone zone1, SpeedZone zone2)
    {
        long zone1fromJnctId = zone1.getFromJunctionId();
        long zone1toJnctId = zone1.getToJunctionId();
        long zone2fromJnctId = zone2.getFromJunctionId();
        long zone2toJnctId = zone2.getToJunctionId();

        if (zone1toJnctId == zone2toJnctId)
            return start.reverse();
        if (zone1toJnctId == zone2fromJnctId || zone1fromJnctId == zone2toJnctId)
            return start;
        return start.reverse();
    }

    /**
     * Converts eight bytes, least significant first, into a double.
     * @param b The eight bytes.
     * @return The double value.
     */
    private double eightBytesToDoubleUsingByteBuffer(List<Byte> b) {
        // Double.SIZE / 8 is eight bytes, and b.get throws if the list holds fewer than eight.
        byte[] bytes = new byte[Double.SIZE/8];
        for (int i = 0; i < Double.SIZE/8; i++) {
            // The input arrives least significant byte first, but ByteBuffer reads big-endian by
            // default, so input byte 0 is stored at index 7 and input byte 7 at index 0.
            int correctIndex = 7 - i;
            bytes[correctIndex] = b.get(i);
        }
        return ByteBuffer.wrap(bytes).getDouble();
    }

    /**
     * Must run before any loader, because every loader and query uses db directly.
     */
    private void ensureDatabaseIsConnected() {
        if (!databaseConnectedFlag) {
            openDatabaseConnection();
            databaseConnectedFlag = true;
        }
    }

    /**
     * Both the default and the per-day table are loaded together; getDaylightHoursForDay falls
     * back to the default for any day missing from the table.
     */
    private void ensureDaylightDataIsReady() {
        if (!daylightDataReadyFlag) {
            initDefaultDaylightHours();
            readDaylightDataIntoMemory();
            daylightDataReadyFlag = true;
        }
    }

    /**
     * Only the R-tree root id is cached; zone rows themselves are queried on demand.
     */
    private void ensureMapDataIsReady() {
        if (!mapDataReadyFlag) {
            readRootNodeIdIntoMemory();
            mapDataReadyFlag = true;
        }
    }

    /**
     * Loads the non-standard schools, the built-in default operating periods, the terms and the
     * public holidays in one pass, so every school-related method can rely on all four being set
     * once the flag is true.
     */
    private void ensureSchoolDataIsReady() {
        if (!schoolDataReadyFlag) {
            readNonStandardSchoolsIntoMemory();
            initDefaultSchoolZoneOperatingTimes();
            readSchoolTermsIntoMemory();
            readPublicHolidaysIntoMemory();
            schoolDataReadyFlag = true;
        }
    }

    private void ensureSystemDataIsReady() {
        if (!systemDataReadyFlag) {
            readSystemDataIntoMemory();
            systemDataReadyFlag = true;
        }
    }

    /**
     * The aggregate query yields a single row, so the do/while body runs once; the largest id is
     * checked first as the root candidate by findRootNodeId.
     */
    private int findMaxNodeId() {
        String query = "select max(PARENT_NODE_ID) from NODE_CHILD";
        Cursor c = db.rawQuery(query, null);
        int result = UNKNOWN_ID;
        if (c.moveToFirst()) {
            do {
                result = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Same single-row aggregate as findMaxNodeId, used only if the largest parent id is not the
     * root.
     */
    private int findMinNodeId()
    {
        String query = "select min(PARENT_NODE_ID) from NODE_CHILD";
        Cursor c = db.rawQuery(query, null);

        int result = UNKNOWN_ID;
        if (c.moveToFirst()) {
            do {
                result = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Finds the next interesting change between darkness and daylight.
     *
     * If now is before dawn, the next change is dawn today.
     * If now is during the day, the next change is dusk today.
     * If now is after dusk, the next change is dawn tomorrow.
     */
    public DayNightTransition findNextDayNightTransitionAfter(DayOfYearAndTimeOfDay reference) {
        DayOfYear day = reference.getDayOfYear();
        TimeOfDay tod = reference.getTimeOfDay();
        DaylightHours daylightHours = getDaylightHoursForDay(day);
        DayOfYearAndTimeOfDay nextInterestingMoment;
        DaylightEvent nextDaylightEvent;
        if (tod.before(daylightHours.getSunrise())) {
            nextInterestingMoment = new DayOfYearAndTimeOfDay(day, daylightHours.getSunrise());
            nextDaylightEvent = DaylightEvent.SUNRISE;
        } else if (tod.afterOrEqual(daylightHours.getSunrise()) && tod.before(daylightHours.getSunset())) {
            nextInterestingMoment = new DayOfYearAndTimeOfDay(day, daylightHours.getSunset());
            nextDaylightEvent = DaylightEvent.SUNSET;
        } else {
            // After sunset the next event of interest is the next sunrise, so the lookup moves to
            // the following day rather than reporting today's sunrise again.
            DayOfYear tomorrow = DayOfYear.addDays(day, 1);
            DaylightHours tomorrowsDaylightHours = getDaylightHoursForDay(tomorrow);
            nextInterestingMoment = new DayOfYearAndTimeOfDay(tomorrow, tomorrowsDaylightHours.getSunrise());
            nextDaylightEvent = DaylightEvent.SUNRISE;
        }
        DayNightTransition changeOfInterest = new DayNightTransition(nextInterestingMoment, nextDaylightEvent);
        MLog.d(TAG, String.format("The next day/night change of interest after %s is %s", reference, nextInterestingMoment));
        return changeOfInterest;
    }

    /**
     * Memoises polyline lengths by zone id, so repeated lookAhead runs over the same zones only
     * measure each polyline once while it stays in the cache.
     */
    private double findOrCalculateLength(SpeedZone zone) {
        if (speedZoneLengthCache.contains(zone.getZoneId())) {
            return speedZoneLengthCache.get(zone.getZoneId());
        } else {
            double distance = zone.getPolyline().calculateLengthInMetres();
            speedZoneLengthCache.put(zone.getZoneId(), distance);
            return distance;
        }
    }

    /**
     * <p>
     * Finds the root node id for the R-Tree.
     * </p>
     * <p>
     * Takes the maximum and the minimum of all parent node ids and checks
     * whether either is the root, i.e. is not the child of any node.
     * </p>
     */
    private int findRootNodeId() {
        int maxNodeId = findMaxNodeId();
        MLog.d(TAG, "Maximum nodeId=" + maxNodeId);
        // A root is any id with no NODE_CHILD row naming it as a child; the minimum is only
        // queried if the maximum fails this test.
        if (isRootNode(maxNodeId)) return maxNodeId;
        int minNodeId = findMinNodeId();
        if (isRootNode(minNodeId)) return minNodeId;
        // Reached when neither extreme qualifies; this value is then stored as rootNodeId.
        return UNKNOWN_ID;
    }

    /**
     * Returns null unless the query yields exactly one row, so both a missing id and duplicated
     * rows give null.
     */
    public SpeedZone findZone(long id) {
        ensureDatabaseIsConnected();
        ensureMapDataIsReady();
        String query = "select ID,NAME,ONEWAY,F_JNCTID,T_JNCTID,FT_SPEED,FT_CONDSPD,FT_ZONETYP,TF_SPEED,TF_CONDSPD,TF_ZONETYP,MOBILE_CAM,LVL_CROSS,COORDS from ZONE where ID=?";
        String[] params = { Long.toString(id) };
        Cursor c = db.rawQuery(query, params);
        List<SpeedZone> zones = getReturnedSpeedZones(c);
        SpeedZone result = (zones.size() == 1) ? zones.get(0) : null;
        c.close();
        return result;
    }

    /**
     * Finds the id of the zone referenced by a node, or UNKNOWN_ID if there is none.
     */
    private long findZoneIdForNode(int nodeId) {
        String query = "select ZONE_ID from NODE_ZONE where NODE_ID=?";
        String[] params = { Integer.toString(nodeId) };
        Cursor c = db.rawQuery(query, params);
        // Nodes without a NODE_ZONE row keep this value; only the first row is read if several
        // exist.
        long id = UNKNOWN_ID;
        if (c.moveToFirst()) {
            id = c.getLong(0);
        }
        c.close();
        return id;
    }

    /**
     * Matches zones whose either end is the junction, so the result includes the zone the caller
     * arrived on; lookAhead relies on this when it treats a count of two as one current zone plus
     * one continuation.
     */
    public List<SpeedZone> findZonesAtJunction(long junctionId) {
        ensureDatabaseIsConnected();
        ensureMapDataIsReady();
        List<SpeedZone> zones = new LinkedList<>();
        String query = "select ID,NAME,ONEWAY,F_JNCTID,T_JNCTID,FT_SPEED,FT_CONDSPD,FT_ZONETYP,TF_SPEED,TF_CONDSPD,TF_ZONETYP,MOBILE_CAM,LVL_CROSS,COORDS from ZONE where F_JNCTID=? OR T_JNCTID=?";
        String[] params = { Long.toString(junctionId), Long.toString(junctionId) };
        Cursor c = db.rawQuery(query, params);
        zones = getReturnedSpeedZones(c);
        c.close();
        return zones;
    }

    /**
     * Gets children of a node.
     */
    private Set<Integer> getChildrenOfNode(int nodeId) {
        // A set removes repeated child ids, and a leaf node yields an empty set.
        Set<Integer> results = new HashSet<>();
        String query = "select CHILD_NODE_ID from NODE_CHILD where PARENT_NODE_ID=?";
        String[] params = { Integer.toString(nodeId) };
        Cursor c = db.rawQuery(query, params);
        if (c.moveToFirst()) {
            do {
                results.add(c.getInt(0));
            } while (c.moveToNext());
        }
        c.close();
        return results;
    }

    /**
     * Gets the daylight hours for a given day.
     * @return Sunrise/sunset times for a day of the year. The default daylight hours if the day is not defined in the database.
     */
    public DaylightHours getDaylightHoursForDay(DayOfYear day) {
        ensureDatabaseIsConnected();
        ensureDaylightDataIsReady();
        // The map key is the day's string form, matching the DAY text loaded from SUNRISE_SUNSET.
        DaylightHours daylightHours = daylightHoursPerDayOfYear.get(day.toString());
        return (daylightHours == null) ? defaultDaylightHours : daylightHours;
    }

    /**
     * Scans the loaded schools in iteration order and returns the first whose zone id set contains
     * the id. The set is filled by ensureSchoolDataIsReady, which its caller in this class,
     * isSchoolZoneInOperation, runs first.
     */
    private NonStandardSchool getNonStandardSchoolZoneByZoneId(long id) {
        ensureMapDataIsReady();
        for (NonStandardSchool schoolZone : nonStandardSchools) {
            Set<Long> zoneIds = schoolZone.getZoneIds();
            if (zoneIds.contains(id)) return schoolZone;
        }
        // Cannot find school with that zone id
        return null;
    }

	public DayOfYear getReleaseDate() {
		ensureDatabaseIsConnected();
		ensureSystemDataIsReady();
		// Looks up the DatabaseReleaseDate key from the ISA_SYSTEM rows loaded into system.
		String releaseDateStr = system.get("DatabaseReleaseDate");
		DayOfYear releaseDate = DayOfYear.valueOf(releaseDateStr);
		return releaseDate;
	}

    /**
     * Column indices 0 to 13 follow the select list shared by findZone and findZonesAtJunction, so
     * the two queries and this method must change together. The cursor is left open; callers close
     * it.
     */
    private List<SpeedZone> getReturnedSpeedZones(Cursor c) {
        List<SpeedZone> zones = new LinkedList<>();
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(0);
                String name = c.getString(1);
                String onewaystr = c.getString(2);
                TravelDirection oneway = TravelDirection.decode(onewaystr);
                long f_jnctid = c.getLong(3);
                long t_jnctid = c.getLong(4);
                int ft_speed = c.getInt(5);
                int ft_condspd = c.getInt(6);
                int ft_zonetyp = c.getInt(7);
                // The FT_ columns and TF_ columns each build one UnilateralSpeedRestriction; they
                // are passed to SpeedZone in that order.
                UnilateralSpeedRestriction ftUsr = new UnilateralSpeedRestriction(ft_speed, ft_condspd, SpeedZoneType.decode(ft_zonetyp));
                int tf_speed = c.getInt(8);
                int tf_condspd = c.getInt(9);
                int tf_zonetyp = c.getInt(10);
                UnilateralSpeedRestriction tfUsr = new UnilateralSpeedRestriction(tf_speed, tf_condspd, SpeedZoneType.decode(tf_zonetyp));
                int mobilecam_i = c.getInt(11);
                int levelcross_i = c.getInt(12);
                // Any positive stored integer counts as true; zero and negative values count as
                // false.
                boolean mobilecam = (mobilecam_i > 0) ? true : false;
                boolean levelcross = (levelcross_i > 0) ? true : false;
                byte[] coords = c.getBlob(13);
                Polyline polyline = byteArrayToPolyline(coords);
                SpeedZone zone = new SpeedZone(id, name, oneway, f_jnctid, t_jnctid, ftUsr, tfUsr, mobilecam, levelcross, polyline);
                zones.add(zone);
            } while (c.moveToNext());
        }
        return zones;
    }

    /**
     * Compares the current time with two config strings parsed by SimpleDateFormat, whose Z
     * accepts offsets such as +1000. Both bounds are exclusive, so a time exactly at the start or
     * end gives false. If either string fails to parse, the trace is printed and the result is
     * false. The database is not used.
     */
    public boolean isWinterSpeedZoneStarted(){
        Date today = new Date(System.currentTimeMillis());
        Date startDate;
        Date endDate;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            startDate = format.parse(config.winterZoneStartDate());
            endDate = format.parse(config.winterZoneEndDate());
            if (today.after(startDate) && today.before(endDate)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the root node id of the R-Tree.
     * <p>
     * The root is found by taking the maximum and the minimum of all parent
     * node ids and checking whether either is not the child of any node.
     * </p>
     */
    public int getRootNodeId() {
        ensureDatabaseIsConnected();
        ensureMapDataIsReady();
        // May be UNKNOWN_ID when findRootNodeId found no root.
        return rootNodeId;
    }

    /**
     * Takes the head of the list in query order; with no SCHOOL_TERM rows, get(0) throws
     * IndexOutOfBoundsException.
     */
    public SchoolTerm getSchoolFirstTerm() {
        ensureDatabaseIsConnected();
        ensureSchoolDataIsReady();
        return schoolTerms.get(0);
    }

    /**
     * hasSchoolCalendarDataExpiredBy treats this term's end day as the end of the calendar data;
     * an empty list throws here as well.
     */
    public SchoolTerm getSchoolLastTerm() {
        ensureDatabaseIsConnected();
        ensureSchoolDataIsReady();
        return schoolTerms.get(schoolTerms.size() - 1);
    }

    /**
     * Gets the version of the database.
     * @return The version.
     */
    public String getVersion() {
        ensureDatabaseIsConnected();
        ensureSystemDataIsReady();
        return system.get("DatabaseVersion");
    }

    /**
     * The calendar counts as expired only once day.after(endOfLastTerm) holds; isSchoolDay then
     * switches to treating every weekday as a school day.
     */
    public boolean hasSchoolCalendarDataExpiredBy(DayOfYear day) {
        SchoolTerm lastTerm = getSchoolLastTerm();
        DayOfYear endOfLastTerm = lastTerm.getEndDay();
        if (day.after(endOfLastTerm)) return true;
        else return false;
    }

    /**
     * Returns true on the first searched type the zone has in the given direction; an empty
     * varargs list gives false.
     */
    private boolean hasTargetTypeInDirection(SpeedZone zone, TravelDirection targetZoneDirection, SpeedZoneType... searchedTypes) {
        for (SpeedZoneType searchedType : searchedTypes) {
            if (zone.isZoneType(searchedType, targetZoneDirection)) return true;
        }
        return false;
    }

    private void initDefaultDaylightHours() {
        // Fixed fallback used for every day with no row in SUNRISE_SUNSET.
        defaultDaylightHours = new DaylightHours(TimeOfDay.valueOf("06:00"), TimeOfDay.valueOf("19:00"));
        MLog.d(TAG, "Initialized default daylight hours to " + defaultDaylightHours);
    }

    /**
     * Two periods, 08:00 to 09:30 and 14:30 to 16:00, are applied to every zone not listed in
     * NON_STD_SCHOOL_ZONE.
     */
    private void initDefaultSchoolZoneOperatingTimes() {
        MLog.i(TAG, "Initializing default school zone operating times for NSW");
        defaultSchoolZoneOperatingTimes = new HashSet<>();
        SchoolZonePeriodOfOperation morningTimes = new SchoolZonePeriodOfOperation(new TimeOfDay(8,00), new TimeOfDay(9,30));
        SchoolZonePeriodOfOperation afternoonTimes = new SchoolZonePeriodOfOperation(new TimeOfDay(14,30), new TimeOfDay(16,00));
        defaultSchoolZoneOperatingTimes.add(morningTimes);
        defaultSchoolZoneOperatingTimes.add(afternoonTimes);
        MLog.i(TAG, "Finished initializing default school zone operating times for NSW");
    }

    public boolean isDaylight(DayOfYear day, TimeOfDay time) {
        ensureDatabaseIsConnected();
        ensureDaylightDataIsReady();
        // Uses the same per-day lookup and default fallback as getDaylightHoursForDay.
        DaylightHours daylightHoursForDay = getDaylightHoursForDay(day);
        return daylightHoursForDay.isDaylight(time);
    }

    public boolean isPublicHoliday(DayOfYear day) {
        ensureDatabaseIsConnected();
        ensureSchoolDataIsReady();
        // True only for days loaded from PUBLIC_HOLIDAY.
        return publicHolidays.contains(day);
    }

    /**
     * Looks for parent nodes pointing to this node.
     */
    private boolean isRootNode(int nodeId) {
        String query = "select count(*) from NODE_CHILD where CHILD_NODE_ID=?";
        String[] params = { Integer.toString(nodeId) };
        Cursor c = db.rawQuery(query, params);
        boolean result = false;
        if (c.moveToFirst()) {
            int count = c.getInt(0);
            // A count of zero means no node lists this id as a child; an id absent from the table
            // entirely also counts as a root.
            result = (count == 0) ? true : false;
        }
        c.close();
        return result;
    }

    /**
     * The order of checks decides the answer. Once the calendar data has expired, every weekday
     * counts, and holidays and terms are ignored. Otherwise a public holiday is excluded before
     * the terms are checked, so a holiday weekday inside a term gives false. Any term in which the
     * day is a weekday gives true, and a day in no term gives false.
     */
    public boolean isSchoolDay(DayOfYear day) {
        ensureDatabaseIsConnected();
        ensureSchoolDataIsReady();
        if (hasSchoolCalendarDataExpiredBy(day)) {
            boolean isSchoolDayWhenDataHasExpired = day.isWeekday();
            return isSchoolDayWhenDataHasExpired;
        }
        if (isPublicHoliday(day)) {
            return false;
        }
        for (SchoolTerm term : schoolTerms) {
            boolean isWeekdayInTerm = term.dayIsAWeekdayInTerm(day);
            if (isWeekdayInTerm) {
                MLog.d(TAG, String.format("%s is a weekday in this term", day));
                return true;
            }
        }
        return false;
    }

    /**
     * The three ensure calls run even for the forced modes. Only the zone's id is read here;
     * whether the zone is a school zone is left to the caller. Example in NOW mode: a zone with
     * standard hours on a school day at 15:00 is checked against 14:30 to 16:00 and the result
     * comes from that period.
     */
    public boolean isSchoolZoneInOperation(SpeedZone zone, boolean isForward, DayOfYear day, TimeOfDay now, SchoolZoneEnforcementMode type) {
        ensureDatabaseIsConnected();
        ensureSchoolDataIsReady();
        ensureMapDataIsReady();

        boolean result;
        switch (type) {
            case FORCE_ON:
                MLog.d(TAG, "Forcing school zone into operation");
                result = true;
                break;
            case FORCE_OFF:
                MLog.d(TAG, "Forcing school zone out of operation");
                result = false;
                break;
            case NOW:
                MLog.d(TAG, "Determining whether school zone is in operation today at this time");
                // Checking the calendar first avoids the operating-period scan on non-school days.
                boolean schoolDay = isSchoolDay(day);
                // Shortcut if not even a school day.
                if (!schoolDay) {
                    MLog.d(TAG, "Today is not even a school day, so shortcutting isSchoolZoneInOperationNow to false");
                    result = false;
                    break;
                } else {
                    MLog.d(TAG, "Given day is a school day. Now checking if current time is within operating hours");
                }

                // A zone listed for a non-standard school uses only that school's periods; the
                // default periods are not also consulted.
                NonStandardSchool nonStandardSchool = getNonStandardSchoolZoneByZoneId(zone.getZoneId());
                if (nonStandardSchool == null) {
                    MLog.d(TAG, "This school zone has standard operating hours");
                    result = isTimeInTimePeriods(now, defaultSchoolZoneOperatingTimes);
                    MLog.d(TAG, "Checked zone with id " + zone.getZoneId() + " against default school zone operating times. in operation=" + result);
                } else {
                    MLog.d(TAG, "This school zone has non-standard operating hours");
                    // A school loaded with no NON_STD_SCHOOL_TIME rows has an empty set here, so
                    // the result is false for every time.
                    Set<SchoolZonePeriodOfOperation> opTimes = nonStandardSchool.getOperatingTimePeriods();
                    result = isTimeInTimePeriods(now, opTimes);
                    MLog.d(TAG, "Checked zone with " + zone.getZoneId() + " against non-standard school zone operating itmes. In operation=" + result);
                }
                break;
            default:
                result = false;
                MLog.e(TAG, "Unrecognized SchoolZoneEnforcementMode");
                break;
        }
        return result;
    }

    /**
     * Returns true on the first period reporting operation at the time; an empty set gives false.
     */
    public boolean isTimeInTimePeriods(TimeOfDay time, Set<SchoolZonePeriodOfOperation> periods) {
        for (SchoolZonePeriodOfOperation period : periods) {
            boolean isTimeInPeriod = period.isOperatingAtTime(time);
            if (isTimeInPeriod) return true;
        }
        return false;
    }

    /**
     * True only when exactly one NODE_MBR row exists for the id; zero or several rows give false.
     */
    private boolean isValid(int nodeId) {
        ensureDatabaseIsConnected();
        String query = "select count(*) from NODE_MBR where NODE_ID=?";
        String[] params = { Integer.toString(nodeId) };
        Cursor c = db.rawQuery(query, params);
        boolean result = false;
        if (c.moveToFirst()) {
            int count = c.getInt(0);
            result = (count == 1);
        }
        c.close();
        return result;
    }

    /**
     * Walks along the road from the start point, one junction at a time, and returns the first
     * zone that has one of the searched types in its continuing direction, with the distance to
     * where that zone begins. Example with minLookAhead 0 and maxLookAhead 500: 150 m remain on
     * the start zone, the next zone A is 300 m long and not a target, so the distance grows to
     * 450; if zone B beyond A is a target, the result is B at 450. If B started at 550, the walk
     * stops and null is returned.
     */
    public LookAheadResult lookAhead(
            ProjectedPoint startLocation, SpeedZone startZone, TravelDirection startDirection,
            double minLookAhead, double maxLookAhead, SpeedZoneType... searchedTypes)
    {
        MLog.d(TAG, String.format("Looking ahead of speed zone %d in direction %s with max lookahead %f metres", startZone.getZoneId(), startDirection.name(), maxLookAhead));
        SpeedZone currentZone = startZone;
        TravelDirection currentDirection = startDirection;
        Polyline currentPolyline = startZone.getPolyline();
        double distanceLooked;
        // The starting distance is what remains of the start zone in the travel direction. For a
        // 200 m zone with the point 50 m from its start, FORWARD gives 150 and any other direction
        // gives 50.
        if (startDirection == TravelDirection.FORWARD) {
            distanceLooked = currentPolyline.distanceFromEnd(startLocation);
            MLog.d(TAG, "distanceLooked is initialized to distance of " + startLocation.getProjectedPointLatLng() + " from end of polyline " + currentZone.getZoneId() + " = " + distanceLooked);
        } else {
            distanceLooked = currentPolyline.distanceFromStart(startLocation);
            MLog.d(TAG, "distanceLooked is initialized to distance of " + startLocation.getProjectedPointLatLng() + " from start of polyline " + currentZone.getZoneId() + " = " + distanceLooked);
        }

        boolean searchInProgress = true;
        LookAheadResult result = null;
        int numberOfZonesTraversed = 0;
        while (searchInProgress) {
            MLog.d(TAG, "-- BEGINNING OF LOOKAHEAD LOOP --");
            long currentZoneId = currentZone.getZoneId();
            long nextJunctionId;
            // The junction ahead depends on direction: the to-junction when FORWARD, otherwise the
            // from-junction.
            if (currentDirection == TravelDirection.FORWARD)
                nextJunctionId = currentZone.getToJunctionId();
            else
                nextJunctionId = currentZone.getFromJunctionId();
            MLog.d(TAG, String.format("currentZone=%d, currentDirection=%s, nextJunctionId=%d", currentZoneId, currentDirection.name(), nextJunctionId));
            MLog.d(TAG, "Finding nextZones for zone " + currentZone.getZoneId());
            // The returned list includes currentZone itself, because it also ends at this
            // junction.
            List<SpeedZone> nextZones = findZonesAtJunction(nextJunctionId);
            MLog.d(TAG, String.format("Found %d nextZones", nextZones.size()));
            for (SpeedZone nextZoneLogOutput : nextZones) {
                MLog.d(TAG, String.format("Found nextZone: %d", nextZoneLogOutput.getZoneId()));
            }
            int nextZoneCount = nextZones.size();
            // Exactly two zones means one unambiguous continuation. A branch with three or more
            // zones, or a junction where only the current zone ends, stops the walk and leaves the
            // result null.
            if (nextZoneCount == 2) {
                SpeedZone nextZone = nextZones.get(0);
                // Takes whichever of the two zones is not the current one.
                if (currentZone.getZoneId() == nextZone.getZoneId()) nextZone = nextZones.get(1);

                TravelDirection nextZoneDirectionChoice = continuousTravelDirection(currentDirection, currentZone, nextZone);
                MLog.d(TAG, String.format("nextZone=%d, nextZoneDirection=%s, distanceLooked=%.2f", nextZone.getZoneId(), nextZoneDirectionChoice.name(), distanceLooked));
                // distanceLooked is the distance to where nextZone begins. The negated test also
                // stops on NaN. Because the limit is checked before the type test, a target zone
                // that begins beyond maxLookAhead is never reported.
                if (!(distanceLooked <= maxLookAhead)) {
                    MLog.d(TAG, "Exceeded max lookahead distance so stopping the lookahead");
                    searchInProgress = false;
                } else {
                    // Below minLookAhead a matching zone is passed over, but the walk still
                    // continues beyond it.
                    if (distanceLooked >= minLookAhead) {
                        if (hasTargetTypeInDirection(nextZone, nextZoneDirectionChoice, searchedTypes)) {
                            MLog.d(TAG, "Zone " + nextZone.getZoneId() + " is of a target type. Stop looking.");
                            result = new LookAheadResult(nextZone, nextZoneDirectionChoice, distanceLooked);
                            searchInProgress = false;
                        } else {
                            MLog.d(TAG, "Zone " + nextZone.getZoneId() + " is not of a target type in the " + nextZoneDirectionChoice.name() + " direction. Keep looking");
                        }
                    } else {
                        MLog.d(TAG, "Lookahead distance is too small. Keep looking.");
                    }
                }
                if (searchInProgress) {
                    // Adding the whole length of nextZone makes distanceLooked the distance to the
                    // far end of that zone, which is where the zone after it begins on the next
                    // pass.
                    double nextZoneLength = findOrCalculateLength(nextZone);
                    MLog.d(TAG, "Incrementing distanceLooked by length of zone " + nextZone.getZoneId() + " which is " + nextZoneLength);
                    distanceLooked += nextZoneLength;
                    MLog.d(TAG, "Advancing to next zone in lookahead");
                    currentZone = nextZone;
                    currentDirection = nextZoneDirectionChoice;
                }
            } else {
                MLog.d(TAG, "Reached a dead end.");
                searchInProgress = false;
            }

            // Stop after 4 zones have been traversed
            numberOfZonesTraversed++;
            // Applies after every pass, including those that just advanced, so when no match is
            // found within five passes the result stays null.
            if (numberOfZonesTraversed > MAX_ZONES_TRAVERSED_IN_LOOKAHEAD) {
                searchInProgress = false;
            }
        }
        return result;
    }

    /**
     * Whether the minimum bounding rectangle of a node overlaps a rectangular region.
     * @param nodeId The id of node to test.
     * @param searchRegion The region to test against.
     * @return True if yes, false otherwise.
     */
    private boolean mbrOfNodeOverlapsRegion(int nodeId, GeoRectangle searchRegion) {
        String query = "select XMIN,XMAX,YMIN,YMAX from NODE_MBR where NODE_ID=?";
        String[] params = { Integer.toString(nodeId) };
        Cursor c = db.rawQuery(query, params);
        boolean result = false;
        // A node with no NODE_MBR row gives false, so searchNode skips its whole subtree. The four
        // columns are passed to GeoRectangle in the order XMIN, XMAX, YMIN, YMAX.
        if (c.moveToFirst()) {
            double xmin = c.getDouble(0);
            double xmax = c.getDouble(1);
            double ymin = c.getDouble(2);
            double ymax = c.getDouble(3);
            GeoRectangle nodeBoundingBox = new GeoRectangle(xmin, xmax, ymin, ymax);
            result = nodeBoundingBox.overlaps(searchRegion);
        }
        c.close();
        return result;
    }

    private void openDatabaseConnection() {
    	MLog.i(TAG, "dbpath = " + dbpath);
        // Without the create flag the file at dbpath must already exist, otherwise
        // SQLiteDatabase.openDatabase throws.
        db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Rows are keyed by their raw DAY text; if a DAY appears twice, the later row overwrites the
     * earlier one.
     */
    private void readDaylightDataIntoMemory() {
        MLog.i(TAG, "Reading daylight data from database into memory");
        String query = "select DAY,SUNRISE,SUNSET from SUNRISE_SUNSET";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String dayStr = c.getString(0);
                String sunriseStr = c.getString(1);
                String sunsetStr = c.getString(2);
                TimeOfDay sunrise = TimeOfDay.valueOf(sunriseStr);
                TimeOfDay sunset = TimeOfDay.valueOf(sunsetStr);
                DaylightHours daylightHours = new DaylightHours(sunrise, sunset);
                daylightHoursPerDayOfYear.put(dayStr, daylightHours);
            } while (c.moveToNext());
        }
        c.close();
        MLog.i(TAG, "Read " + daylightHoursPerDayOfYear.keySet().size() + " days of sunrise/sunset data into memory");
    }

    /**
     * For each school row, two further queries fetch its operating periods and its zone ids, and
     * each inner cursor is closed before the next school row is read. A school with no zone rows
     * can never be matched by getNonStandardSchoolZoneByZoneId.
     */
    private void readNonStandardSchoolsIntoMemory() {
        MLog.i(TAG, "Reading non-standard schools from database into memory");
        nonStandardSchools = new HashSet<>();
        String query = "select NON_STD_SCHOOL_ID, NAME from NON_STD_SCHOOL";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                int nonStdSchoolId = c.getInt(0);
                String name = c.getString(1);
                Set<SchoolZonePeriodOfOperation> opTimes = new HashSet<>();

                String timesQuery = "select START_TIME_24,END_TIME_24 from NON_STD_SCHOOL_TIME where NON_STD_SCHOOL_ID=?";
                String[] timesParams = { Integer.toString(nonStdSchoolId) };
                Cursor timesCursor = db.rawQuery(timesQuery, timesParams);
                if (timesCursor.moveToFirst()) {
                    do {
                        String timeStartStr = timesCursor.getString(0);
                        String timeEndStr = timesCursor.getString(1);
                        TimeOfDay timeStart = TimeOfDay.valueOf(timeStartStr);
                        TimeOfDay timeEnd = TimeOfDay.valueOf(timeEndStr);
                        SchoolZonePeriodOfOperation opTime = new SchoolZonePeriodOfOperation(timeStart, timeEnd);
                        opTimes.add(opTime);
                    } while (timesCursor.moveToNext());
                }
                timesCursor.close();

                Set<Long> zoneIds = new HashSet<>();
                String zonesQuery = "select ZONE_ID from NON_STD_SCHOOL_ZONE where NON_STD_SCHOOL_ID=?";
                String[] zonesParams = { Integer.toString(nonStdSchoolId) };
                Cursor zonesCursor = db.rawQuery(zonesQuery, zonesParams);
                if (zonesCursor.moveToFirst()) {
                    do {
                        long zoneId = zonesCursor.getLong(0);
                        zoneIds.add(zoneId);
                    } while (zonesCursor.moveToNext());
                }
                zonesCursor.close();

                NonStandardSchool nonStandardSchool = new NonStandardSchool(nonStdSchoolId, zoneIds, name, opTimes);
                nonStandardSchools.add(nonStandardSchool);
            } while (c.moveToNext());
        }
        c.close();
        MLog.i(TAG, "Read " + nonStandardSchools.size() + " non-standard schools into memory");
    }

    /**
     * Stored as a set of DayOfYear values; isPublicHoliday tests membership against it.
     */
    private void readPublicHolidaysIntoMemory() {
        MLog.i(TAG, "Reading public holidays from database into memory");
        publicHolidays = new HashSet<>();
        String query = "select DAY from PUBLIC_HOLIDAY";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String dayStr = c.getString(0);
                DayOfYear day = DayOfYear.valueOf(dayStr);
                publicHolidays.add(day);
            } while (c.moveToNext());
        }
        c.close();
        MLog.i(TAG, "Read " + publicHolidays.size() + " public holidays into memory");
    }

    private void readRootNodeIdIntoMemory()
    {
        MLog.i(TAG, "Reading root node id into memory");
        // Runs the max/min root search once; getRootNodeId then returns the cached value.
        rootNodeId = findRootNodeId();
        MLog.i(TAG, "Found root node id is " + rootNodeId);
    }

    /**
     * Each row becomes one SchoolTerm from its START_DAY and END_DAY text, appended in the order
     * the query returns rows.
     */
    private void readSchoolTermsIntoMemory() {
        MLog.i(TAG, "Reading school terms from database into memory");
        schoolTerms = new LinkedList<>();
        String query = "select START_DAY,END_DAY from SCHOOL_TERM";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String startDayStr = c.getString(0);
                String endDayStr = c.getString(1);
                DayOfYear startDay = DayOfYear.valueOf(startDayStr);
                DayOfYear endDay = DayOfYear.valueOf(endDayStr);
                SchoolTerm schoolTerm = new SchoolTerm(startDay, endDay);
                schoolTerms.add(schoolTerm);
            } while (c.moveToNext());
        }
        c.close();
        MLog.i(TAG, "Read " + schoolTerms.size() + " school terms into memory");
    }

    private void readSystemDataIntoMemory() {
        MLog.i(TAG, "Reading system data from database into memory");
        system = new HashMap<>();
        // Relies on the key being the first column and the value the second, since columns are
        // read by position.
        String query = "select * from ISA_SYSTEM";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String key = c.getString(0);
                String value = c.getString(1);
                MLog.d(TAG, "ISA_SYSTEM: key=" + key + ",value=" + value);
                system.put(key, value);
            } while (c.moveToNext());
        }
        c.close();
        MLog.i(TAG, "Read " + system.size() + " system variables into memory");
    }

    /**
     * Depth-first search of the R-tree that adds to zoneFound every zone id referenced by a node
     * whose bounding rectangle overlaps a GeoRectangle built around loc with the fixed extent
     * 0.000496. A non-overlapping node prunes its whole subtree. Any visited node, not only a
     * leaf, can contribute an id, and the caller-supplied set absorbs ids reached through more
     * than one node. Recursion depth equals the depth of the tree below nodeId.
     */
    public void searchNode(int nodeId, LatLng loc, Set<Long> zoneFound) {
        ensureDatabaseIsConnected();
        ensureMapDataIsReady();
        GeoRectangle vicinity = new GeoRectangle(loc, 0.000496);
        boolean overlaps = mbrOfNodeOverlapsRegion(nodeId, vicinity);
        if (overlaps) {
            // Collect the zone referenced by this node, if any, then search its children.
            long zoneId = findZoneIdForNode(nodeId);
            if (zoneId != UNKNOWN_ID) {
                zoneFound.add(zoneId);
            }
            Set<Integer> childIds = getChildrenOfNode(nodeId);
            for (int childId : childIds) {
                searchNode(childId, loc, zoneFound);
            }
        }
    }
}
