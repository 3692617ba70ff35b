/*
 * Keeps small pieces of app state in one private SharedPreferences file named after the class: a
 * launch counter, whether the app was rated, the last-use time and the region that is open. Every
 * method fetches the preferences anew through prefs, and writes use apply, so they are committed
 * asynchronously.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App state kept in shared preferences.
 */
public final class AppUtils {
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String RATED = "rated";
    private static final String LAST_USED = "last_used";
    private static final String REGION_ID = "region_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppUtils.class.getName(), Context.MODE_PRIVATE);
    }

    public static void increaseLaunchCount(Context context) {
        // The counter starts at 0, so the first call stores 1.
        prefs(context).edit().putInt(LAUNCH_COUNT, getLaunchCount(context) + 1).apply();
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(LAUNCH_COUNT, 0);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(RATED, rated).apply();
    }

    /**
     * Records the time the app was last used.
     */
    public static void saveUsageState(Context context) {
        // Stored as wall-clock milliseconds.
        prefs(context).edit().putLong(LAST_USED, System.currentTimeMillis()).apply();
    }

    /**
     * Saves the opened region, {@code -1} for none.
     */
    public static void saveRegionId(Context context, long regionId) {
        prefs(context).edit().putLong(REGION_ID, regionId).apply();
    }

    /**
     * @return the region saved by {@link #saveRegionId}, or {@code -1}.
     */
    public static long getFavoriteRegionId(Context context) {
        // Reads the key that saveRegionId writes. It returns -1 when nothing was saved or when -1
        // was saved on leaving a region.
        return prefs(context).getLong(REGION_ID, -1L);
    }
}// AppUtils
