package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.utils.AdConfig;

import com.freeradioGambia.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import haibison.android.fad7.utils.Views;

/**
 * Base fragment that shows an ad banner at its bottom.
 */
public class AdBannerFragment extends BaseRadioFragment {
    private final static String TAG = AdBannerFragment.class.getName();

    private ViewGroup adContainer;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__ads, container, false);
    }// onCreateView()

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the inflated view is handed in, so the container lookup has a layout to
        // search.
        loadBannerAd();
    }// onViewCreated()

    /**
     * @return {@code true} (default is {@code false}) so that the ad container will use {@link R.integer#ad_mob__native_express_medium_banner__height}.
     */
    public boolean useMediumBanner() {
        return false;
    }// useMediumBanner()

    /**
     * Updates {@link #adContainer} with the given ad view. If {@code showAd=false} or
     * {@link #adView} is {@code null}, empties the ad container. Otherwise adds the ad view into the
     * ad container.
     *
     * @param showAd {@code true} to show ad view.
     */
    protected void updateAdView(boolean showAd) {
        if (adContainer == null)
            return;

        adContainer.removeAllViews();
        if (showAd && adView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            adContainer.addView(adView, lp);
        }
    }// updateAdView()

    /**
     * Loads banner ad into the content view.
     */
    protected void loadBannerAd() {
        if (!AdConfig.AdIdProvider.isEnabled())
            return;
        // A fragment can opt out through the ".SHOULD_SHOW_ADS" argument; if it is missing, ads
        // are shown.
        if (!getArguments().getBoolean(".SHOULD_SHOW_ADS", true))
            return;

        // One load per fragment view. A recreated view has a new container, so the old ad view is
        // destroyed and a new one loads there. A missing container leaves both fields null, so a
        // later call searches again.
        final ViewGroup container = Views.findView(getView(), R.id.ad_view_container);
        if (adView != null && adContainer == container)
            return;
        if (adView != null)
            adView.destroy();
        adView = null;

        adContainer = container;

        if (adContainer == null)
            return;

        AdRequest req = AdConfig.AdIdProvider.createAdRequest();

        adView = new AdView(getContext());
        adView.setAdUnitId(AdConfig.AdIdProvider.getBannerAdUnitId(getContext()));
        adView.setAdSize(new AdSize(-1
                , getResources().getInteger(useMediumBanner() ? R.integer.ad_mob__native_express_medium_banner__height
                : R.integer.ad_mob__native_express_banner__height)));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("RUY_0C4C5275_14", TAG + " >> AdMob banner ad >> onAdLoaded()");
                updateAdView(true);
            }// onAdLoaded()

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("RUY_0C4C5275_14", TAG + " >> AdMob banner ad >> onAdFailedToLoad() >> " + errorCode);
                // Here every failed load empties the container; there is no flag to keep it.
                updateAdView(false);
            }// onAdFailedToLoad()
        });

        adView.loadAd(req);
    }// loadBannerAd()

    /**
     * Resumes the ad view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The ad view is resumed after the parent and paused or destroyed before it, keeping it
        // inside the parent's active span.
        if (adView != null)
            adView.resume();
    }

    /**
     * Pauses the ad view.
     */
    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * Destroys the ad view.
     */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

}// AdBannerFragment
