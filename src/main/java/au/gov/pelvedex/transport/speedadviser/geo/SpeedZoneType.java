/*
 * Enumerates zone types with integer codes; decode searches values() for a matching code and
 * returns null for an unmatched one such as 6, so only -1 yields ZONE_TYPE_UNKNOWN.
 */
package au.gov.pelvedex.transport.speedadviser.geo;

public enum SpeedZoneType {
    ZONE_TYPE_UNKNOWN(-1),
    NORMAL(0x0000),
    SCHOOL(0x0001),
    HEAVY_VEHICLE(0x0002),
    VARIABLE(0x0003),
    PEDESTRIAN(0x0004),
    WINTER(0x0005);

    private int code;

    private SpeedZoneType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static SpeedZoneType decode(int code) {
        for (SpeedZoneType s : SpeedZoneType.values()) {
            if (s.getCode() == code)
                return s;
        }
        return null;
    }
}
