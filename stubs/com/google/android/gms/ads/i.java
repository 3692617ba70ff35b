// Stand-in for the ads SDK's initialiser (obfuscated name): there is no ad network to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public static void a(Context context, String appId) {
    }
}
