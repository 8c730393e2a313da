/*
 * Static helpers that send messages to logcat under one tag. Exceptions are also recorded in
 * Crashlytics, and the target-based log adds a Crashlytics breadcrumb only for BOTH.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

import app.media.LogTarget;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** The app's own log helper: debug lines go to logcat, failures to logcat and Crashlytics. */
public final class Analytics {
    private static final String TAG = "MyTag";

    private Analytics() {
    }

    public static void log(String message) {
        // String.valueOf lets a null message log as "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void logEvent(String key, String value) {
        Log.d(TAG, key + ": " + value);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Exception", e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logError(String message, Exception e) {
        Log.e(TAG, message, e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * This always logs at error level, whatever the target.
     */
    public static void log(Context context, LogTarget target, String message) {
        Log.e(TAG, message);
        if (target == LogTarget.BOTH) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }
}
