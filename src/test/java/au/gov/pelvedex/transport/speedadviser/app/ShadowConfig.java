/*
 * A Robolectric shadow of Config whose methods return static fields instead of the values from
 * config.properties. A test that names it in @Config(shadows=...) sets the developer switches and
 * the day/night mode before the app starts. The fields are shared by every Config instance and
 * every test in the run.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The developer switches and the day/night mode of config.properties, as a developer sets them
 * before rebuilding. They start as the shipped file has them; a test changes one before it starts
 * the app, and resets them when it ends.
 */
@Implements(Config.class)
public class ShadowConfig {
    static boolean useTrackFile;
    static boolean showTestButtons;
    static boolean runUnitTests;
    static Config.LogMessageDestination logTo = Config.LogMessageDestination.CONSOLE;
    static DayNightDetectionMode dayNight = DayNightDetectionMode.NOW;
    static String trackFile = "track.csv";

    /**
     * Must give each field the same default as its declaration, or a value one test sets carries
     * into the next.
     */
    static void reset() {
        useTrackFile = showTestButtons = runUnitTests = false;
        trackFile = "track.csv";
        logTo = Config.LogMessageDestination.CONSOLE;
        dayNight = DayNightDetectionMode.NOW;
    }

    @Implementation
    protected boolean useTrackFileInsteadOfGps() {
        return useTrackFile;
    }

    @Implementation
    protected String trackFileCsv() {
        return trackFile;
    }

    @Implementation
    protected boolean showTestButtons() {
        return showTestButtons;
    }

    @Implementation
    protected boolean runUnitTestsOnStartup() {
        return runUnitTests;
    }

    @Implementation
    protected Config.LogMessageDestination logMessageDestination() {
        return logTo;
    }

    @Implementation
    protected DayNightDetectionMode dayNightDetectionMode() {
        return dayNight;
    }
}
