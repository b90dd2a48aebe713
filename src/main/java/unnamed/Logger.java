/*
 * Wraps Android's Log, using the tag "Broker" unless a tag is given.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Broker";

    private Logger() {
    }

    public static void debug(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        // A throwable without a message logs "null" as its text, with the stack trace after it.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
