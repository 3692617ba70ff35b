// Stand-in for the ads SDK's interstitial ad (obfuscated name): loads at once, and closes when shown.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    /** The ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(c_2 request) {
        loaded = true;
        if (listener != null)
            listener.a();
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad; the user closes it. */
    public void b() {
        loaded = false;
        if (listener != null)
            listener.b();
    }
}
