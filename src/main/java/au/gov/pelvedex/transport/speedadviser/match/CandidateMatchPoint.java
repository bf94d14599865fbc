package au.gov.pelvedex.transport.speedadviser.match;

import android.location.Location;

import au.gov.pelvedex.transport.speedadviser.geo.SpeedZone;
import au.gov.pelvedex.transport.speedadviser.geo.SpeedZoneType;
import au.gov.pelvedex.transport.speedadviser.geo.TravelDirection;
import au.gov.pelvedex.transport.speedadviser.geo.UnilateralSpeedRestriction;
import au.gov.pelvedex.transport.speedadviser.match.geom.Bearing;
import au.gov.pelvedex.transport.speedadviser.match.geom.ProjectedPoint;
import au.gov.pelvedex.transport.speedadviser.match.geom.XYPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * A map matching candidate is a location on the road polyline set.
 *
 */
public class CandidateMatchPoint
{
   /**
    * These names are the keys used in weightPerFactor.
    */
   public static final String FACTOR_PROXIMITY  = "Proximity";
   public static final String FACTOR_BEARING_SIMILARITY = "Bearing Similarity";
   public static final String FACTOR_CONTINUITY = "Polyline Continuity";
   public static final String FACTOR_TOPOLOGY = "Topology";
   public static final String FACTOR_SHORTEST_DISTANCE = "Shortest Distance";
   public static final String FACTOR_SPEED_LIMIT_CHANGE = "Speed Limit Change";
   
   public Location gps; // the GPS measurement that this candidate matching point is matched against
   public XYPoint coord; // candidate matched point coordinate
   public double distanceFromTrackPoint;
   public SpeedZone speedZone;
   public TravelDirection travelDirection;
   public ProjectedPoint matchPointProjection;
   public double deviationFromCourse;
   public Bearing bearingOfLineSegmentContainingMatchPoint; // the bearing of the line segment where the match point resides
   public Bearing bearingOfLineFromPrevTrackPointToThisTrackPoint; // the bearing of the line from the previous measured GPS point to this point
   public Bearing bearingAtTrackPoint; // the bearing of the GPS measurement
   
   
   /**
    * Keyed by the FACTOR_ names above, so a factor has at most one weight per candidate.
    */
   public Map<String,Double> weightPerFactor = new HashMap<String, Double>();
   public double totalWeight;
   
   
   
   
   /**
    * Default limit for the direction this candidate was matched in, not the zone as a whole.
    */
   public int getMatchedSpeed()
   {
      return getMatchedSpeedRestriction().getDefaultSpeedLimit();

   }
   
   public int getMatchedConditionalSpeed()
   {
      return getMatchedSpeedRestriction().getConditionalSpeedLimit();
   }
   
   public SpeedZoneType getMatchedZoneType()
   {
      return getMatchedSpeedRestriction().getSpeedZoneType();
   }
   
   /**
    * Picks the restriction for the matched direction; any travelDirection other than FORWARD,
    * including null, selects the backward restriction.
    */
   protected UnilateralSpeedRestriction getMatchedSpeedRestriction()
   {
      // speedZone must be set before any matched-speed getter is called, or this dereference
      // throws.
      if (travelDirection == TravelDirection.FORWARD)
      {
         return speedZone.getForwardSpeedRestriction();
      }
      else
      {
         return speedZone.getBackwardSpeedRestriction();
      }
   }
   

}
