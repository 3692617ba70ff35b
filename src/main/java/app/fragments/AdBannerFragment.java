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
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.j;

/**
 * Base fragment that shows an ad banner at its bottom.
 */
public class AdBannerFragment extends BaseRadioFragment {
    private final static String TAG = AdBannerFragment.class.getName();

    private ViewGroup adContainer;
    private j adView;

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
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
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
        final ViewGroup container = (ViewGroup) haibison.android.fad7.b.b_2.a(getView(), R.id.ad_view_container);
        if (adView != null && adContainer == container)
            return;
        if (adView != null)
            adView.c();
        adView = null;

        adContainer = container;

        if (adContainer == null)
            return;

        c_2 req = AdConfig.AdIdProvider.createAdRequest();

        adView = new j(getContext());
        adView.setAdUnitId(AdConfig.AdIdProvider.getBannerAdUnitId(getContext()));
        adView.setAdSize(new d_2(-1
                , getResources().getInteger(useMediumBanner() ? R.integer.ad_mob__native_express_medium_banner__height
                : R.integer.ad_mob__native_express_banner__height)));
        adView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                Log.d("RUY_0C4C5275_14", TAG + " >> AdMob banner ad >> onAdLoaded()");
                updateAdView(true);
            }// a()

            @Override
            public void a(int errorCode) {
                Log.d("RUY_0C4C5275_14", TAG + " >> AdMob banner ad >> onAdFailedToLoad() >> " + errorCode);
                // Here every failed load empties the container; there is no flag to keep it.
                updateAdView(false);
            }// a()
        });

        adView.a(req);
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
            adView.a();
    }

    /**
     * Pauses the ad view.
     */
    @Override
    public void onPause() {
        if (adView != null)
            adView.b();
        super.onPause();
    }

    /**
     * Destroys the ad view.
     */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.c();
        super.onDestroy();
    }

}// AdBannerFragment
