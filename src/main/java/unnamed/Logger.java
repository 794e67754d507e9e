/*
 * Static wrapper over android.util.Log with one shared tag. log(String) writes at debug level, and
 * all four Throwable methods write the same error entry with its stack trace.
 */
package unnamed;

import android.util.Log;

public class Logger {

    /**
     * setTag changes the tag for every later call from any class.
     */
    private static String tag = "Logger";

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void log(String message) {
        // Concatenating with an empty string turns a null message into the text null.
        Log.d(tag, "" + message);
    }

    public static void log(Throwable throwable) {
        Log.e(tag, "" + throwable, throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(tag, "" + throwable, throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(tag, "" + throwable, throwable);
    }

    public static void report(Throwable throwable) {
        Log.e(tag, "" + throwable, throwable);
    }
}
