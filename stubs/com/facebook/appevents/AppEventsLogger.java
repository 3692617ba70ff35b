// Stand-in for the Facebook SDK's app events logger (obfuscated name): there is no Facebook service to reach.
package com.facebook.a;

import android.content.Context;

public class g {
    /** The app was activated. */
    public static void a(Context context) {
    }

    /** The app was deactivated. */
    public static void b(Context context) {
    }
}
