/*
 * Writes a message to the Android log at warning level.
 */
package logging;

import android.util.Log;

/**
 * The tag and message go through unchanged.
 */
public class SafeLogger {

    public static void log(String tag, String msg) {
        Log.w(tag, msg);
    }
}
