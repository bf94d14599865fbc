/*
 * Names the four travel directions, each with a string code; decode matches codes with equals, so
 * "" gives BOTH and null or an unknown code gives null. reverse swaps FORWARD and BACKWARD and
 * leaves BOTH and NEITHER unchanged.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

public enum TravelDirection {
    FORWARD("FT"),
    BACKWARD("TF"),
    BOTH(""),
    NEITHER("N");

    private final String code;

    private TravelDirection(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public TravelDirection reverse() {
        switch(this ) {
            case FORWARD:
                return BACKWARD;
            case BACKWARD:
                return FORWARD;
            case BOTH:
                return BOTH;
            case NEITHER:
                return NEITHER;
            default:
                return null;
        }
    }

    public static TravelDirection decode(String code) {
        for (TravelDirection td : TravelDirection.values()) {
            if (td.getCode().equals(code))
                return td;
        }
        return null;
    }
}
