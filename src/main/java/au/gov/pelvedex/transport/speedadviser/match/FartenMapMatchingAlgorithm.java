/*
 * Matches each GPS fix to a nearby speed zone polyline and keeps a matching mode up to date from
 * recent results. match() first screens the fix with isDodgy, then asks SpatialDatabase for
 * candidate zone IDs near the fix. It projects the fix onto each zone's polyline and builds
 * forward and backward candidate points within 50 m. Candidates are scored by the weighting
 * factors plus a shortest distance award, and a winner is picked by its margin over the runner-up.
 * Each call records its result in a bounded history, whose trailing runs drive the mode change,
 * and leaves the previous fix, previous winner and award state for the next call.
 */
package au.gov.pelvedex.transport.speedadviser.match;

import android.location.Location;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.db.SpatialDatabase;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.match.geom.Bearing;
import au.gov.pelvedex.transport.speedadviser.match.geom.LatLng;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;
import au.gov.pelvedex.transport.speedadviser.match.weight.BearingSimilarityWeightingFactor;
import au.gov.pelvedex.transport.speedadviser.match.weight.IWeightingFactor;
import au.gov.pelvedex.transport.speedadviser.match.weight.ProximityWeightingFactor;
import au.gov.pelvedex.transport.speedadviser.match.weight.SpeedLimitSimilarityWeightingFactor;
import au.gov.pelvedex.transport.speedadviser.match.weight.TopologyWeightingFactor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * An instance carries state from one fix to the next (previous fix, previous winner, award,
 * history, mode), so one instance corresponds to one stream of fixes fed to match() in time order.
 */
public class FartenMapMatchingAlgorithm {
    private static final String TAG = "FartenMapMatchingAlgorithm";
    /**
     * Caps resultHistory, so every run counter returns at most 10; a Config threshold above 10 can
     * never be met by a run count.
     */
    private static final int RESULT_HISTORY_LIMIT = 10;
    /**
     * Strict upper bound on the projection distance: a zone whose closest point is exactly 50.0 m
     * away yields no candidates.
     */
    private static final float MAP_MATCH_POINT_TO_TRACK_POINT_MAX_DISTANCE_METERS = 50;
    private static final long MAXIMUM_GPS_AGE_SECONDS = 30L;

    /**
     * Confidence is the gap between the best and second-best total weight, or the lone candidate's
     * own total; below 2.5 the previous winner's zone is used to settle the choice.
     */
    private static final double LOW_CONFIDENCE_THRESHOLD = 2.5;

    private final SpatialDatabase db;
    private final Config config;

    /**
     * Survives across calls: it is cleared when the nearest zone is also the heaviest, or when
     * there are no candidates, and otherwise keeps counting while compatible() accepts each newly
     * nearest zone.
     */
    private ShortestDistanceAward shortestDistanceAward;

    /**
     * Set only when a winner is chosen, so after fixes with no winner it can still point at a
     * match from several calls earlier; it is handed to every weighting factor and used in the
     * low-confidence tie-break.
     */
    private CandidateMatchPoint prevMatchPoint;
    /**
     * A copy of the last fix passed to match(), dodgy or not, set near the end of each call; null
     * until the first call completes.
     */
    private Location prevTrackPoint;

    /**
     * Oldest result at the head, newest at the tail; the run counters read it from the tail
     * backwards.
     */
    private LinkedList<MapMatchResult> resultHistory = new LinkedList<MapMatchResult>();

    private MatchingMode matchingMode;
    /**
     * Each factor is applied to every candidate and stored under its own name(), so a candidate's
     * total is the sum of these four values plus any shortest distance award.
     */
    private IWeightingFactor[] weightingFactors = {
            new ProximityWeightingFactor(),
            new BearingSimilarityWeightingFactor(),
            new TopologyWeightingFactor(),
            new SpeedLimitSimilarityWeightingFactor()
    };

    /**
     * Starts in MATCHING with no previous fix, no previous winner, no award and an empty history.
     */
    public FartenMapMatchingAlgorithm(SpatialDatabase db, Config config) {
        this.db = db;
        matchingMode = MatchingMode.MATCHING;
        this.config = config;
    }

    /**
     * Checks the candidate match points and looks to see which speed zone currently has the
     * shortest distance to the current track point. If the speed zone with the shortest distance
     * is NOT the speed zone with the highest weight, then the ShortestDistanceAward is either
     * initialised or updated for the shortest distance speed zone, and its weight is added to the
     * candidates on that zone.
     * If the speed zone with the shortest distance IS the speed zone with the highest weight,
     * the shortest distance award is nulled out.
     * <p>
     *
     * @param candidateMatchPoints candidate match points - will be updated
     */
    private void addShortestDistanceWeights(Set<CandidateMatchPoint> candidateMatchPoints, StringBuffer debugInfo) {
        // Both lookups run before totalWeights has filled cmp.totalWeight, so the heaviest zone is
        // found by summing each candidate's weight map directly. With no candidates both return
        // -1, they compare equal, and the award is cleared.
        long speedZoneWithShortestDistance = findSpeedZoneClosestToTrackPoint(candidateMatchPoints);
        long speedZoneWithGreatestWeight = findSpeedZoneWithGreatestWeight(candidateMatchPoints);

        MLog.d(TAG, "---------------------------------------------");
        MLog.d(TAG, "speedZoneWithShortestDistance = " + speedZoneWithShortestDistance);
        MLog.d(TAG, "speedZoneWithGreatestWeight = " + speedZoneWithGreatestWeight);

        // The nearest zone already leads on weight, so it needs no extra push and any running
        // award is dropped.
        if (speedZoneWithGreatestWeight == speedZoneWithShortestDistance) {
            MLog.d(TAG, "nulling out shortest distance award");
            shortestDistanceAward = null;
        } else {
            MLog.d(TAG, "Speed zone " + speedZoneWithShortestDistance + " should be given the shortest distance award");
            // A fresh award starts its own count; when compatible() rejects the newly nearest
            // zone, the old award is replaced and its count is lost.
            if (shortestDistanceAward == null) {
                shortestDistanceAward = new ShortestDistanceAward(speedZoneWithShortestDistance);
                MLog.d(TAG, "Instantiated new ShortestDistanceAward: " + shortestDistanceAward);
            } else {
                if (shortestDistanceAward.compatible(speedZoneWithShortestDistance)) {
                    shortestDistanceAward.incrementCount();
                    MLog.d(TAG, "Incremented existing ShortestDistanceAward: " + shortestDistanceAward);
                } else {
                    shortestDistanceAward = new ShortestDistanceAward(speedZoneWithShortestDistance);
                    MLog.d(TAG, "Instantiated a new ShortestDistanceAward: " + shortestDistanceAward);
                }
            }

            // By now, there will be a shortest distance award
            for (CandidateMatchPoint cmp : candidateMatchPoints) {
                // Both the forward and the backward candidate of a two-way zone match the zone ID
                // here, so both get the award.
                if (cmp.speedZone.getZoneId() == speedZoneWithShortestDistance) {
                    // The award grows by 5.0 per counted fix: a count of 3 adds 15.0 under
                    // FACTOR_SHORTEST_DISTANCE. Because it is a map put, it replaces rather than
                    // stacks within this call.
                    double weightOfShortestDistanceAward = 5.0 * shortestDistanceAward.getCount();
                    cmp.weightPerFactor.put(CandidateMatchPoint.FACTOR_SHORTEST_DISTANCE, weightOfShortestDistanceAward);
                }
            }

        }
    }

    /**
     * Appends at the tail and drops the oldest entry from the head once there are more than
     * RESULT_HISTORY_LIMIT entries, keeping at most 10.
     */
    private void addToResultHistory(MapMatchResult result) {
        resultHistory.add(result);
        if (resultHistory.size() > RESULT_HISTORY_LIMIT) {
            resultHistory.remove();
        }
    }

    private Set<MapMatch> candidatesToMapMatches(Set<CandidateMatchPoint> candidates) {
        Set<MapMatch> mapMatches = new HashSet<MapMatch>();
        for (CandidateMatchPoint cmp : candidates) {
            mapMatches.add(candidateToMapMatch(cmp));
        }
        return mapMatches;
    }

    /**
     * Copies cmp.totalWeight, so this must run after totalWeights, or the MapMatch would carry a
     * stale or zero weight.
     */
    private MapMatch candidateToMapMatch(CandidateMatchPoint cmp) {
        return new MapMatch(
                cmp.speedZone,
                cmp.travelDirection,
                cmp.matchPointProjection,
                cmp.bearingOfLineSegmentContainingMatchPoint,
                cmp.totalWeight);
    }

    /**
     * The 100.0 m starting bound is above the 50 m candidate cutoff, so any candidate can win. It
     * returns -1 for an empty set. On equal distances the first one met in HashSet iteration order
     * is kept.
     */
    private long findSpeedZoneClosestToTrackPoint(Set<CandidateMatchPoint> candidateMatchPoints) {
        long speedZone = -1;
        double distance = 100.0;
        for (CandidateMatchPoint cmp : candidateMatchPoints) {
            if (cmp.distanceFromTrackPoint < distance) {
                distance = cmp.distanceFromTrackPoint;
                speedZone = cmp.speedZone.getZoneId();
            }
        }
        return speedZone;
    }

    /**
     * Starts at 0.0 with a strict comparison, so if every total is zero or negative this returns
     * -1, which then differs from the nearest zone and triggers an award for it.
     */
    private long findSpeedZoneWithGreatestWeight(Set<CandidateMatchPoint> candidateMatchPoints) {
        double weight = 0.0;
        long speedZone = -1;
        for (CandidateMatchPoint cmp : candidateMatchPoints) {
            double total = totalWeight(cmp);
            if (total > weight) {
                weight = total;
                speedZone = cmp.speedZone.getZoneId();
            }
        }
        return speedZone;
    }

    /**
     * Figures out if the next fix from the GPS is "dodgy" i.e. can't be relied on to be of sufficient quality to be processed
     *
     * @return true if the fix is dubious, false otherwise
     */
    private boolean isDodgy(Location nextLocation, StringBuffer debugInfo) {

        // Tests run in order and stop at the first failure, so only one reason is appended. A
        // missing bearing, speed or accuracy counts as dodgy, as do a speed of exactly 0
        // (stationary) and an accuracy of exactly 50.0.
        if (!nextLocation.hasBearing() || (nextLocation.hasBearing() && nextLocation.getBearing() < 0.0)) {
            debugInfo.append("GPS reading is dodgy because bearing component is < 0\n");
            return true;
        } else if (!nextLocation.hasSpeed() || (nextLocation.hasSpeed() && nextLocation.getSpeed() <= 0.0)) {
            debugInfo.append("GPS reading is dodgy because speed component is <= 0\n");
            return true;
        } else if (!nextLocation.hasAccuracy() || nextLocation.getAccuracy() >= 50.0) {
            debugInfo.append("GPS reading is dodgy because accuracy is >= 50.0");
            return true;
        } else return false;
    }

    /**
     * The main map matching algorithm
     *
     * @param gps the GPS reading
     * @return a MapMatchResult object with the result and some auxiliary information about what happened
     */
    public MapMatchResult match(Location gps) {
        MLog.i(TAG, "Into match with next location of " + gps);
        MapMatchResult output;
        StringBuffer debugInfo = new StringBuffer();

        // A dodgy fix still flows through the code below, which stores it as prevTrackPoint, adds
        // it to the history with its dodgy flag set and updates the mode, so a run of them can
        // reach BAD_SIGNAL.
        if (isDodgy(gps, debugInfo)) {
            debugInfo.append("Ignoring this GPS point because it is dodgy\n");
            output = new MapMatchResult(
                    null,
                    null,
                    debugInfo.toString(),
                    0.0,
                    true);
        } else {
            Set<CandidateMatchPoint> candidateMatchPoints = new HashSet<CandidateMatchPoint>();
            // A set, so a zone reached through more than one index node is searched only once.
            Set<Long> candidateZoneIds = new HashSet<Long>();

            // Collect all speed zones that might possibly be nearest to the current track point
            int speedZoneRootNodeId = db.getRootNodeId();
            LatLng latLng = new LatLng(gps.getLatitude(), gps.getLongitude());
            // Fills candidateZoneIds in place, starting the search from the index root for this
            // fix's position.
            db.searchNode(speedZoneRootNodeId, latLng, candidateZoneIds);
            MLog.d(TAG, "Found " + candidateZoneIds.size() + " candidate zone IDs");
            debugInfo.append("Number of candidate speed zones to search: " + candidateZoneIds.size() + "\n");

            for (long zoneId : candidateZoneIds) {
                debugInfo.append("Searching speed zone " + zoneId + "\n");
                MLog.d(TAG, "Matching to speed zone with ID " + zoneId);
                SpeedZone zone = db.findZone(zoneId);
                MLog.d(TAG, "Zone = " + zone + "\n");

                // Zones with no usable direction produce no candidates at all.
                if ((zone.getDirection() == null) || (zone.getDirection() == TravelDirection.NEITHER)) {
                    debugInfo.append("Skipping this speed zone because it's travel direction is null or NEITHER\n");
                } else {
                    XYPoint xyPoint = new XYPoint(gps);
                    // A null projection means the fix could not be projected onto this polyline,
                    // and the zone is skipped.
                    ProjectedPoint projectedPoint = zone.getPolyline().projectExternalPoint(xyPoint);
                    if (projectedPoint != null) {
                        MLog.d(TAG, "Projected point: " + projectedPoint);
                        XYPoint projectedPointXY = projectedPoint.getProjectedPointXY();
                        float distanceFromProjectedPointToTrackPoint[] = new float[1];
                        // distanceBetween takes latitude before longitude, so the XY point's Y is
                        // passed as latitude and X as longitude; the distance in meters lands in
                        // element 0.
                        Location
                                .distanceBetween(
                                        projectedPointXY.getY(),
                                        projectedPointXY.getX(),
                                        gps.getLatitude(),
                                        gps.getLongitude(),
                                        distanceFromProjectedPointToTrackPoint);
                        float distProjPointToTrackPoint = distanceFromProjectedPointToTrackPoint[0];
                        MLog.d(TAG, String.format("For zone %d, distProjPointToTrackPoint = %.2f meters", zoneId, distProjPointToTrackPoint));
                        if (distProjPointToTrackPoint < MAP_MATCH_POINT_TO_TRACK_POINT_MAX_DISTANCE_METERS) {
                            MLog.d(TAG, String.format("%.2f meters is within the threshold distance for creation of CMPs", distProjPointToTrackPoint));
                            // Both directions are built for every zone in range, but the switch
                            // below adds only those the zone's direction allows.
                            CandidateMatchPoint forwardCMP = new CandidateMatchPoint();
                            CandidateMatchPoint backwardCMP = new CandidateMatchPoint();

                            forwardCMP.travelDirection = TravelDirection.FORWARD;
                            forwardCMP.coord = projectedPointXY;
                            forwardCMP.distanceFromTrackPoint = distProjPointToTrackPoint;
                            forwardCMP.speedZone = zone;
                            forwardCMP.matchPointProjection = projectedPoint;
                            forwardCMP.gps = gps;

                            backwardCMP.travelDirection = TravelDirection.BACKWARD;
                            backwardCMP.coord = projectedPointXY;
                            backwardCMP.distanceFromTrackPoint = distProjPointToTrackPoint;
                            backwardCMP.speedZone = zone;
                            backwardCMP.matchPointProjection = projectedPoint;
                            backwardCMP.gps = gps;

                            // We need to calculate the BoL - bearing of line - and its reciprocal, the RBoL - reciprocal of the bearing of line
                            // The ProjectedPoint must have specified a line segment
                            Bearing forwardBearingOfLineSegmentContainingMatchPoint = new Bearing(
                                    projectedPoint.getLineSegment().getFrom(),
                                    projectedPoint.getLineSegment().getTo()
                            );
                            // The forward bearing runs along the matched segment from its start to
                            // its end. The backward one reverses the endpoints, so the two differ
                            // by 180 degrees, and deviationFromCourse favours whichever direction
                            // the vehicle is heading.
                            forwardCMP.bearingOfLineSegmentContainingMatchPoint = forwardBearingOfLineSegmentContainingMatchPoint;
                            MLog.d(TAG, "Bearing of line segment containing match point (in FORWARD direction) = " + forwardCMP.bearingOfLineSegmentContainingMatchPoint.angleStr());

                            backwardCMP.bearingOfLineSegmentContainingMatchPoint = new Bearing(
                                    projectedPoint.getLineSegment().getTo(),
                                    projectedPoint.getLineSegment().getFrom()
                            );
                            MLog.d(TAG, "Bearing of line segment containing match point (in BACKWARD direction) = " + backwardCMP.bearingOfLineSegmentContainingMatchPoint.angleStr());


                            // Another bearing buried here - link between previous and this GPS reading
                            // For this calc, we need the previous GPS reading
                            if (prevTrackPoint != null) {
                                // Both candidates share this one Bearing object. On the first call
                                // prevTrackPoint is null and the field stays unset.
                                forwardCMP.bearingOfLineFromPrevTrackPointToThisTrackPoint = new Bearing(
                                        new LatLng(prevTrackPoint.getLatitude(), prevTrackPoint.getLongitude()),
                                        new LatLng(gps.getLatitude(), gps.getLongitude())
                                );
                                MLog.d(TAG, "Bearing of line from previous track point to this track point = " + forwardCMP.bearingOfLineFromPrevTrackPointToThisTrackPoint.angleStr());
                                backwardCMP.bearingOfLineFromPrevTrackPointToThisTrackPoint = forwardCMP.bearingOfLineFromPrevTrackPointToThisTrackPoint;
                            }

                            // Compare the vehicle's bearing with the bearing of the line segment containing the
                            // projected point to decide which travel direction (forward or backward) best matches.
                            // The bearing as reported by the handset is used, or if not available, the bearing of the line
                            // from the previous track point to this track point
                            Bearing thisBearing = null;

                            // Prefers the handset bearing, and falls back to the bearing between
                            // consecutive fixes when none is reported.
                            if (gps.hasBearing() && gps.getBearing() >= 0.0) {
                                thisBearing = new Bearing(gps.getBearing());
                            } else {
                                if (prevTrackPoint != null) {
                                    thisBearing = forwardCMP.bearingOfLineFromPrevTrackPointToThisTrackPoint;
                                }
                            }

                            // If no course bearing is available, deviationFromCourse keeps
                            // whatever value the new candidate started with.
                            if (thisBearing != null) {
                                if (forwardCMP.bearingOfLineSegmentContainingMatchPoint != null) {
                                    // for convenience, we'll calculate the absolute difference
                                    forwardCMP.deviationFromCourse = thisBearing.diff(forwardCMP.bearingOfLineSegmentContainingMatchPoint);
                                    MLog.d(TAG, String.format("Forward deviation from course = %.2f", forwardCMP.deviationFromCourse));
                                }
                            }

                            if (thisBearing != null) {
                                if (backwardCMP.bearingOfLineSegmentContainingMatchPoint != null) {
                                    // for convenience, we'll calculate the absolute difference
                                    backwardCMP.deviationFromCourse = thisBearing.diff(backwardCMP.bearingOfLineSegmentContainingMatchPoint);
                                    MLog.d(TAG, String.format("Backward deviation from course = %.2f", backwardCMP.deviationFromCourse));
                                }
                            }


                            MLog.d(TAG, "Calculating bearing at this track point");
                            // Calculate the bearing at this track point
                            if (gps.hasBearing() && gps.getBearing() >= 0.0) {
                                // Set only from a reported handset bearing, never from the
                                // fix-to-fix fallback, so it can be null while deviationFromCourse
                                // is set.
                                forwardCMP.bearingAtTrackPoint = new Bearing(gps.getBearing());
                                backwardCMP.bearingAtTrackPoint = new Bearing(gps.getBearing());
                                MLog.d(TAG, String.format("Forward bearing at track point=%s, Backward bearing at track point=%s",
                                        forwardCMP.bearingAtTrackPoint,
                                        backwardCMP.bearingAtTrackPoint));
                            }

                            // A FORWARD or BACKWARD zone adds one candidate and a BOTH zone adds
                            // two, with the same point and distance but opposite segment bearings.
                            switch (zone.getDirection()) {
                                case FORWARD: {
                                    MLog.d(TAG, "Adding forwardCMP for zone " + zoneId);
                                    candidateMatchPoints.add(forwardCMP);
                                    break;
                                }
                                case BACKWARD: {
                                    MLog.d(TAG, "Adding backwardCMP for zone " + zoneId);
                                    candidateMatchPoints.add(backwardCMP);
                                    break;
                                }
                                case BOTH: {
                                    MLog.d(TAG, "Adding forwardCMP and backwardCMP for zone " + zoneId);
                                    candidateMatchPoints.add(forwardCMP);
                                    candidateMatchPoints.add(backwardCMP);
                                    break;
                                }
                                case NEITHER: {
                                    // NEITHER was filtered out above, so this case adds nothing.
                                    MLog.e(TAG, "This could should never have been reached.");
                                    break;
                                }
                            }

                            MLog.d(TAG, "There are now " + candidateMatchPoints.size() + " candidate CMPs");
                        } else {
                            MLog.d(TAG, "Zone with zoneId " + zoneId + " has distance " + distProjPointToTrackPoint + ", which is NOT within the threshold distance");
                        }
                    } else {
                        MLog.d(TAG, "Zone with zoneId " + zoneId + " - no projection point found");
                    }
                }
            }

            // Add all the weights for this set of candidate match points
            for (CandidateMatchPoint cmp : candidateMatchPoints) {
                // Every factor gets the same prevMatchPoint, which is null before the first
                // winner, so each factor must handle a null previous point.
                for (IWeightingFactor wf : weightingFactors) {
                    double weight = wf.weight(prevMatchPoint, cmp);
                    cmp.weightPerFactor.put(wf.name(), weight);
                }
            }

            // The shortest distance award keeps state here, so it is added separately from the weighting factors
            addShortestDistanceWeights(candidateMatchPoints, debugInfo);
            // Totals are computed after the award, so the award counts toward the winner choice;
            // printCandidates reads those totals and must come after.
            totalWeights(candidateMatchPoints, debugInfo);
            printCandidates(candidateMatchPoints, debugInfo);

            // We'll either select the best of the candidate match points as the winner or there
            // won't be a winner.

            SelectedWinner selectedWinner = selectWinnerFromCandidates(candidateMatchPoints, debugInfo);

            // A null winner covers both an empty candidate set and a low-confidence choice with no
            // previous match.
            if (selectedWinner.getWinner() != null) {
                CandidateMatchPoint cmp = selectedWinner.getWinner();
                debugInfo.append("\n Selected " + cmp.speedZone.getZoneId() + " " + cmp.travelDirection + "(" + cmp.getMatchedSpeed() + " km/h) at (" + cmp.coord.getX() + "," + cmp.coord.getY() + ")\n");
                // Recorded only here, so a fix with no winner leaves the older winner in place for
                // the next call's factors and tie-break.
                prevMatchPoint = cmp;
                // All candidates are reported alongside the winner, together with the confidence
                // margin.
                output = new MapMatchResult(
                        candidatesToMapMatches(candidateMatchPoints),
                        candidateToMapMatch(cmp),
                        debugInfo.toString(),
                        selectedWinner.getConfidence(),
                        false
                );
            } else {
                debugInfo.append("\nDidn't select a winner.\n");
                // A good fix with no winner is stored as not dodgy; these results form the
                // no-match run that can push the mode to OFF_MAP.
                output = new MapMatchResult(
                        null,
                        null,
                        debugInfo.toString(),
                        0.0,
                        false
                );
            }
        }

        // Do this last to prepare for the next call to match
        prevTrackPoint = new Location(gps);

        // The result must be in the history before counting, so the run counts include this fix.
        addToResultHistory(output);
        // Worked example: history oldest to newest [dodgy, match, no-match, no-match] gives
        // goodGpsNoMatch 2, goodGpsMatch 0, badGps 0 and goodGps 3.
        int goodGpsNoMatch = sizeOfCurrentGoodGpsNoMatchRun();
        int goodGpsMatch = sizeOfCurrentGoodGpsMatchRun();
        int badGps = sizeOfCurrentBadGpsRun();
        int goodGps = sizeOfCurrentGoodGpsRun();

        debugInfo.append("Run: goodGpsNoMatch = " + goodGpsNoMatch + "\n");
        debugInfo.append("Run: goodGpsMatch = " + goodGpsMatch + "\n");
        debugInfo.append("Run: badGps = " + badGps + "\n");
        debugInfo.append("Run: goodGps = " + goodGps + "\n");
        // The newest result is either dodgy or not, so badGps and the good-fix runs cannot both be
        // positive; with positive thresholds at most one branch in a case can fire. OFF_MAP is
        // tested before the other targets.
        switch (matchingMode) {
            case MATCHING: {
                if (goodGpsNoMatch >= config.goodEpochsNoMatchFromAnyToOffMap()) {
                    matchingMode = MatchingMode.OFF_MAP;
                } else if (badGps >= config.badEpochsFromAnyToBadSignal()) {
                    matchingMode = MatchingMode.BAD_SIGNAL;
                }
                break;
            }
            case OFF_MAP: {
                if (goodGpsMatch >= config.goodEpochsMatchFromOffMapToMatching()) {
                    matchingMode = MatchingMode.MATCHING;
                } else if (badGps >= config.badEpochsFromAnyToBadSignal()) {
                    matchingMode = MatchingMode.BAD_SIGNAL;
                }
                break;
            }
            // Leaving BAD_SIGNAL needs good fixes only, whether or not they matched; a run of good
            // no-match fixes long enough goes to OFF_MAP instead.
            case BAD_SIGNAL: {
                if (goodGpsNoMatch >= config.goodEpochsNoMatchFromAnyToOffMap()) {
                    matchingMode = MatchingMode.OFF_MAP;
                } else if (goodGps >= config.goodEpochsFromBadSignalToMatching()) {
                    matchingMode = MatchingMode.MATCHING;
                }
                break;
            }
            // NO_SIGNAL is entered only through switchToNoSignalMode, and the next match() call
            // moves back to MATCHING whatever the fix was.
            case NO_SIGNAL: {
                matchingMode = MatchingMode.MATCHING;
                break;
            }
        }
        debugInfo.append("Exit mode = " + matchingMode + "\n");
        // The result carries the mode after this fix's transition, not the mode the call started
        // in.
        output.setMatchingMode(matchingMode);

        MLog.i(TAG, "Result history at exit:\n" + resultHistoryAsString() + "\n");
        return output;
    }

    /**
     * Writes only when Config enables log messages, so with them off the returned debug text lacks
     * the per-candidate details.
     */
    private void printCandidates(Set<CandidateMatchPoint> candidateMatchPoints, StringBuffer debugInfo) {
        if (config.showLogMessages()) {
            debugInfo.append("Number of candidate match points: " + candidateMatchPoints.size() + "\n \n");
            for (CandidateMatchPoint cmp : candidateMatchPoints) {
                debugInfo.append(
                        String.format("%d %s (%d km/h)\n",
                                cmp.speedZone.getZoneId(),
                                cmp.travelDirection,
                                cmp.getMatchedSpeed()
                        )
                );
                debugInfo.append(String.format("Coordinate: (%.6f, %.6f)\n",
                        cmp.coord.getX(),
                        cmp.coord.getY()
                ));
                debugInfo.append(String.format("Distance: %.2f meters\n", cmp.distanceFromTrackPoint));
                // The segment bearing line is printed only when a fix-to-fix bearing exists, which
                // is never on the first call.
                if (cmp.bearingOfLineFromPrevTrackPointToThisTrackPoint != null) {
                    ProjectedPoint match = cmp.matchPointProjection;
                    debugInfo.append("Bearing (at match point - " +
                            (match.isVertex() ? ("vertex #" + match.getVertexIndex()) : "segment #" + match.getLineSegment().getSegmentIndex())
                            + "): " + cmp.bearingOfLineSegmentContainingMatchPoint.angleStr() + "\n"
                    );
                }
                if (cmp.bearingAtTrackPoint != null) {
                    debugInfo.append("Bearing (at track point): " + cmp.bearingAtTrackPoint.angleStr() + "\n");
                }

                // Printed for every candidate, including those whose deviation was never computed.
                debugInfo.append(String.format("Deviation: %.1f degrees\n", cmp.deviationFromCourse));
                for (Map.Entry<String, Double> weightMapEntry : cmp.weightPerFactor.entrySet()) {
                    debugInfo.append(String.format(" - %s Weight: %.2f\n", weightMapEntry.getKey(), weightMapEntry.getValue()));
                }
                debugInfo.append(String.format("[Total weight: %.2f]\n \n", cmp.totalWeight));
            }
        }
    }

    /**
     * Index 0 is the oldest entry and the last index the newest, following the LinkedList order.
     */
    private String resultHistoryAsString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Result history has " + resultHistory.size() + " elements:\n");
        MapMatchResult[] resultHistoryArray = resultHistory.toArray(new MapMatchResult[0]);
        for (int i = 0; i < resultHistoryArray.length; i++) {
            sb.append("[" + i + "] = " + resultHistoryArray[i] + "\n");
        }
        return sb.toString();
    }

    /**
     * Sorting ascending puts the heaviest candidate last and the runner-up second to last. Among
     * equal totals the order follows HashSet iteration, since the sort is stable.
     */
    private SelectedWinner selectWinnerFromCandidates(Set<CandidateMatchPoint> candidateMatchPoints, StringBuffer debugInfo) {
        CandidateMatchPoint winner = null;
        double confidence = 0.0;
        if (!candidateMatchPoints.isEmpty()) {
            CandidateMatchPoint[] theCandidateMatchPoints = candidateMatchPoints.toArray(new CandidateMatchPoint[0]);
            CandidateMatchPointComparator cmpc = new CandidateMatchPointComparator();
            Arrays.sort(theCandidateMatchPoints, cmpc);
            CandidateMatchPoint best = theCandidateMatchPoints[theCandidateMatchPoints.length - 1];
            CandidateMatchPoint nextBest;
            // With a single candidate, confidence is its own total, so a lone candidate with a
            // total under 2.5 and no previous match gives no winner.
            if (theCandidateMatchPoints.length == 1) {
                // If there is only one, it is not contested
                confidence = best.totalWeight;
                nextBest = null;
            } else {
                nextBest = theCandidateMatchPoints[theCandidateMatchPoints.length - 2];
                // Example: best 12.0 and next 10.5 give a confidence of 1.5, which is below 2.5,
                // so the previous match decides.
                confidence = best.totalWeight - nextBest.totalWeight;
            }
            debugInfo.append(String.format("Matching confidence factor: %.1f\n", confidence));
            if (confidence < LOW_CONFIDENCE_THRESHOLD) {
                debugInfo.append("Confidence is LOW.\n");
                // Before any winner has been chosen, a low-confidence fix yields no match rather
                // than a guess.
                if (prevMatchPoint == null) {
                    debugInfo.append("Electing to return 'no match'\n");
                    winner = null;
                } else {
                    // Only zone IDs are compared, not travel direction, so either direction on the
                    // previous zone counts as the same polyline.
                    if (prevMatchPoint.speedZone.getZoneId() == best.speedZone.getZoneId()) {
                        debugInfo.append("Force winner to " + best.speedZone.getZoneId() + " because it is on the same polyline as previous match\n");
                        winner = best;
                    } else if (nextBest != null && prevMatchPoint.speedZone.getZoneId() == nextBest.speedZone.getZoneId()) {
                        debugInfo.append("Force winner to " + nextBest.speedZone.getZoneId() + " because it is on the same polyline as previous match\n");
                        winner = nextBest;
                    } else {
                        // Neither of the top two is on the previous zone, so the heaviest wins
                        // despite the low margin.
                        winner = best;
                    }
                }
            } else {
                winner = best;
            }
        }
        return new SelectedWinner(winner, confidence);
    }

    /**
     * The run counters walk the history from the newest result back and stop at the first result
     * that breaks the run, so each returns at most RESULT_HISTORY_LIMIT.
     */
    private int sizeOfCurrentBadGpsRun() {
        int i = 0;
        Iterator<MapMatchResult> it = resultHistory.descendingIterator();
        while (it.hasNext()) {
            MapMatchResult result = it.next();
            // Counts consecutive dodgy results back from the newest, so a single good fix resets
            // the bad run to zero.
            if (result.isGpsIsDodgy()) {
                i++;
            } else {
                break;
            }
        }
        return i;
    }

    /**
     * Counts consecutive good fixes whose result has a preferred candidate; it stops at the first
     * dodgy fix or the first good fix without one.
     */
    private int sizeOfCurrentGoodGpsMatchRun() {
        int i = 0;
        for (Iterator<MapMatchResult> it = resultHistory.descendingIterator(); it.hasNext(); ) {
            MapMatchResult result = it.next();
            if (result.isGpsIsDodgy()) {
                break;
            } else {
                if (result.hasPreferredCandidate()) {
                    i++;
                } else {
                    break;
                }
            }
        }
        return i;
    }

    /**
     * Mirror of the match run: it counts consecutive good fixes without a preferred candidate, and
     * stops at a dodgy fix or at a fix that matched.
     */
    private int sizeOfCurrentGoodGpsNoMatchRun() {
        int i = 0;
        for (Iterator<MapMatchResult> it = resultHistory.descendingIterator(); it.hasNext(); ) {
            MapMatchResult result = it.next();
            if (result.isGpsIsDodgy()) {
                break;
            } else {
                if (result.hasPreferredCandidate()) {
                    break;
                } else {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Counts consecutive non-dodgy results whether or not they matched; used only to leave
     * BAD_SIGNAL.
     */
    private int sizeOfCurrentGoodGpsRun() {
        int i = 0;
        Iterator<MapMatchResult> it = resultHistory.descendingIterator();
        while (it.hasNext()) {
            MapMatchResult result = it.next();
            if (result.isGpsIsDodgy()) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Changes only the mode and keeps history and previous points; the mode switch in the next
     * match() call takes it straight back to MATCHING.
     */
    public void switchToNoSignalMode() {
        this.matchingMode = MatchingMode.NO_SIGNAL;
    }

    /**
     * Sums whatever the map holds, meaning the four factors plus the award when it was given; an
     * empty map sums to 0.0.
     */
    private double totalWeight(CandidateMatchPoint cmp) {
        double total = 0.0;
        for (Double weight : cmp.weightPerFactor.values()) {
            total += weight;
        }
        return total;
    }

    /**
     * Stores the sum in cmp.totalWeight, which the comparator, the confidence margin,
     * candidateToMapMatch and printCandidates all read.
     */
    private void totalWeights(Set<CandidateMatchPoint> candidateMatchPoints, StringBuffer debugInfo) {
        for (CandidateMatchPoint cmp : candidateMatchPoints) {
            double total = totalWeight(cmp);
            cmp.totalWeight = total;
        }
    }

    /**
     * Orders by total weight ascending. Two totals where neither is greater, including NaN against
     * anything, compare equal and keep their sort-input order.
     */
    private final class CandidateMatchPointComparator implements Comparator<CandidateMatchPoint> {
        @Override
        public int compare(CandidateMatchPoint cmp1, CandidateMatchPoint cmp2) {
            if (cmp1.totalWeight > cmp2.totalWeight) {
                return 1;
            } else if (cmp1.totalWeight < cmp2.totalWeight) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
