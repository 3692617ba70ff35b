/*
 * Supplies the ad settings. Ads are reported as enabled, each request is a new AdRequest, and the
 * ad app id plus the banner and interstitial unit ids are read from string resources of the given
 * context.
 */
package app.utils;

import android.content.Context;

import com.freeradioGambia.R;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad settings.
 */
public final class AdConfig {
    /**
     * Ids of the ad units, from resources.
     */
    public static final class AdIdProvider {
        /**
         * A constant, so every check sees ads as enabled.
         */
        public static boolean isEnabled() {
            return true;
        }

        public static AdRequest createAdRequest() {
            return new AdRequest();
        }

        public static String getAppId(Context context) {
            return context.getString(R.string.ad_mob__app_id);
        }

        public static String getBannerAdUnitId(Context context) {
            return context.getString(R.string.ad_mob__banner_ad_unit_id);
        }

        public static String getInterstitialAdUnitId(Context context) {
            return context.getString(R.string.ad_mob__interstitial_ad_unit_id);
        }
    }// AdIdProvider
}// AdConfig
