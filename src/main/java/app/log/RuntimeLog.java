package app.log;

import android.os.Build;
import android.util.Log;

/**
 * A simple helper class for debug and error logging. Tags are prefixed with
 * {@code "TRuntime."}; if the SDK is less than 26 (O), the tag is truncated to 23 characters.
 */
public final class RuntimeLog {
    private static final int MAX_TAG_LENGTH = 23;
    private static final String TAG_PREFIX = "TRuntime.";

    /**
     * Sends a debug log message
     *
     * @param tag    used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param msg    the debug message you would like logged.
     * @param arg    to replace all format specifiers in the {@code msg}
     */
    public static void debugLog(String tag, String msg, Object arg) {
        tag = buildTag(tag);
        // The check uses the prefixed tag, so the logging level has to be set for that same tag;
        // the format runs only when debug output is on.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(msg, arg));
        }
    }

    /**
     * @param tag that identify the source of the log message
     * @param msg description of the log message
     * @param tr  the exception to log
     */
    public static void errorLog(String tag, String msg, Exception tr) {
        tag = buildTag(tag);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }

    public static String buildTag(String tag) {
        // Below API 26 tags longer than 23 characters are cut, so "TRuntime." leaves 14 characters
        // of the caller's tag; from API 26 on the full tag is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tag = TAG_PREFIX.concat(tag);
            // Example: "TRuntime.AuthRegisterFragment" is 29 characters and becomes
            // "TRuntime.AuthRegisterFr".
            return (tag.length() > MAX_TAG_LENGTH)
                    ? tag.substring(0, MAX_TAG_LENGTH)
                    : tag;
        } else {
            return TAG_PREFIX.concat(tag);
        }
    }
}
