// Stand-in for the Facebook SDK's set-up: there is no Facebook service to reach.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void setApplicationId(String appId) {
    }

    /**
     * Does nothing here, unlike the Facebook SDK, which sets itself up for the app.
     */
    public static void sdkInitialize(Context context) {
    }
}
