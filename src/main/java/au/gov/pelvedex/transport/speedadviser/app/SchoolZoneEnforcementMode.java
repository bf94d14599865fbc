/*
 * Three fixed modes; the enum carries no fields or behaviour.
 */
package au.gov.pelvedex.transport.speedadviser.app;

public enum SchoolZoneEnforcementMode {

    FORCE_ON,

    FORCE_OFF,

    NOW;

}
