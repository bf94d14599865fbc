/*
 * Static logger that sends debug, info, warning and error messages either to the Android console
 * log or to a text file in the app's storage. `init` must run first: it copies the show flag and
 * destination from `Config`, and for the file destinations it recreates the log file empty,
 * falling back to CONSOLE if that fails. Until `init` runs, `showLogMessages` is false, so every
 * call returns without logging. Each level method returns early when messages are hidden, then
 * switches on the destination. CONSOLE goes to `android.util.Log`, and any other destination goes
 * to `logToFile`, which appends one tab-separated line per message.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

public class MLog {

    public static enum MLogLevel { DEBUG, INFO, WARNING, ERROR }

    /**
     * Set by `init` from `Config`, and reset to CONSOLE there when the log file cannot be created.
     */
    private static Config.LogMessageDestination logMessageDestination;

    private static boolean showLogMessages;

    /**
     * Assigned only for PRIVATE_FILE and PUBLIC_FILE destinations, and appended to by `logToFile`.
     */
    private static File logFile;

    private static final String TAG = MLog.class.getSimpleName();

    public static void d(String tag, String message) {
        if (! showLogMessages) {
            return;
        }
        // Anything other than CONSOLE is taken to mean a file destination.
        switch (logMessageDestination) {
            case CONSOLE:
                Log.d(tag, message);
                break;
            default:
                logToFile(MLogLevel.DEBUG, tag, message, null);
                break;
        }
    }

    public static void e(String tag, String message) {
        if (! showLogMessages) {
            return;
        }
        switch (logMessageDestination) {
            case CONSOLE:
                Log.e(tag, message);
                break;
            default:
                logToFile(MLogLevel.ERROR, tag, message, null);
                break;
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (! showLogMessages) {
            return;
        }
        switch (logMessageDestination) {
            case CONSOLE:
                Log.e(tag, message, throwable);
                break;
            default:
                logToFile(MLogLevel.ERROR, tag, message, throwable);
                break;
        }
    }

    public static void i(String tag, String message) {
        if (! showLogMessages) {
            return;
        }
        switch (logMessageDestination) {
            case CONSOLE:
                Log.i(tag, message);
                break;
            default:
                logToFile(MLogLevel.INFO, tag, message, null);
                break;
        }
    }

    /**
     * Must be called before logging, and again whenever the configuration changes, because the
     * level methods read only the static fields it sets.
     */
    public static void init(Config config, Context context) {
        showLogMessages = config.showLogMessages();
        logMessageDestination = config.logMessageDestination();
        switch (logMessageDestination) {
            case CONSOLE:
                // Do nothing
                break;
            case PRIVATE_FILE:
            case PUBLIC_FILE:
                try {
                    // PUBLIC_FILE uses the app-specific external files directory, and PRIVATE_FILE
                    // uses internal app storage.
                    File basePath = logMessageDestination.equals(
                            Config.LogMessageDestination.PUBLIC_FILE) ?
                                    context.getExternalFilesDir(null) : context.getFilesDir();
                    logFile = new File(basePath, "isa_log.txt");
                    // Deleting first makes each `init` start a fresh, empty log rather than
                    // appending to the previous run.
                    if (logFile.exists()) {
                        logFile.delete();
                    }
                    logFile.createNewFile();
                    // The path is announced on the console, because later messages go only to the
                    // file.
                    Log.i(TAG, "====");
                    Log.i(TAG, "==== Opened log file for output at " + logFile.getAbsolutePath() + " ====");
                    Log.i(TAG, "====");
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    Log.i(TAG, "Failed to open log file for output. Falling back to CONSOLE.");
                    // Falling back to CONSOLE means later calls log to the console instead of
                    // repeatedly failing to write the file.
                    logMessageDestination = Config.LogMessageDestination.CONSOLE;
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    public static void w(String tag, String message) {
        if (! showLogMessages) {
            return;
        }
        switch (logMessageDestination) {
            case CONSOLE:
                Log.w(tag, message);
                break;
            default:
                logToFile(MLogLevel.WARNING, tag, message, null);
                break;
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (! showLogMessages) {
            return;
        }
        switch (logMessageDestination) {
            case CONSOLE:
                Log.w(tag, message, throwable);
                break;
            default:
                logToFile(MLogLevel.WARNING, tag, message, throwable);
                break;
        }
    }

    /**
     * With no message, the file line has an empty message field followed by the backtrace.
     */
    public static void w(String tag, Throwable throwable) {
        if (! showLogMessages) {
            return;
        }
        switch (logMessageDestination) {
            case CONSOLE:
                Log.w(tag, throwable);
                break;
            default:
                logToFile(MLogLevel.WARNING, tag, null, throwable);
                break;
        }
    }

    /**
     * Opens the file in append mode for every message and closes it via try-with-resources. A line
     * looks like "WARNING<tab>Tag<tab>text<tab>backtrace", where a null message becomes empty and
     * a throwable's backtrace itself spans several lines. An IOException is printed to stderr and
     * that message is dropped.
     */
    private static void logToFile(
            MLogLevel level, String tag, String message, Throwable throwable) {
        try (FileWriter fw = new FileWriter(logFile, true)) {
            String theMessage = message == null ? "" : message;
            String theBacktrace = throwable == null ? "" : getBacktraceAsString(throwable);
            fw.write(String.format("%s\t%s\t%s\t%s\n", level.name(), tag, theMessage, theBacktrace));
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Captures `printStackTrace` output in memory and converts the bytes with the platform default
     * charset.
     */
    private static String getBacktraceAsString(Throwable throwable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        throwable.printStackTrace(ps);
        ps.flush();
        return new String(baos.toByteArray());
    }

}
