// Stand-in for the Facebook SDK's app events logger: there is no Facebook service to reach.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Nothing is recorded or sent here, unlike the SDK's logger.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
