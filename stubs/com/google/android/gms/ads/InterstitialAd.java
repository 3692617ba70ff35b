// Stand-in for the ads SDK's interstitial ad: loads at once, and closes when shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The ad unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad; the user closes it. */
    public void show() {
        loaded = false;
        // onAdClosed comes straight from show() here with nothing on screen, while the SDK waits
        // for the user to close the full-screen ad.
        if (listener != null)
            listener.onAdClosed();
    }
}
