/*
 * Records screen views only in the Android log, at info level, tagged with the class name.
 */
package app.utils;

import android.content.Context;
import android.util.Log;

/**
 * Screen tracking.
 */
public final class AnalyticsUtils {
    public static final String TAG = AnalyticsUtils.class.getName();

    /**
     * Records that the screen was shown, in the log.
     */
    public static void trackScreen(Context context, String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }// trackScreen()
}// AnalyticsUtils
