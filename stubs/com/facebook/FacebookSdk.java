// Stand-in for the Facebook SDK's set-up (obfuscated name): there is no Facebook service to reach.
package com.facebook;

import android.content.Context;

public class k {
    /** The application id. */
    public static void a(String appId) {
    }

    /** Initialises the SDK. */
    public static void a(Context context) {
    }
}
