package app.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.utils.AdConfig;

import com.freeradioGambia.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import haibison.android.fad7.utils.Views;

/**
 * Base activity that shows a banner at its bottom.
 */
public abstract class AdBannerActivity extends BaseFragmentActivity {
    private final static String TAG = AdBannerActivity.class.getName();

    private ViewGroup adContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private boolean resumed = false;
    private final Handler handler = new Handler();
    /**
     * Never changed in this class, so a failed banner load always empties the container.
     */
    private boolean showBannerOnFailure = true;

    private final AdListener bannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d("RUY_0C4C5275_14", TAG + " >> AdMob banner ad >> onAdLoaded()");
            updateAdView(true);

        }// onAdLoaded()

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("RUY_0C4C5275_14", TAG + " >> AdMob banner ad >> onAdFailedToLoad() >> " + errorCode);
            if (showBannerOnFailure)
                updateAdView(false);
        }// onAdFailedToLoad()

    };// bannerListener

    /**
     * Updates {@link #adContainer} with the given ad view. If {@code showAd=false} or
     * {@link #adView} is {@code null}, empties the ad container. Otherwise adds the ad view into the
     * ad container.
     *
     * @param showAd {@code true} to show ad view.
     */
    protected void updateAdView(boolean showAd) {
        // Does nothing until loadBannerAd has found a container.
        if (adContainer == null)
            return;

        // Cleared first, so the ad view has no parent when it is added again; addView on a view
        // that already has a parent throws.
        adContainer.removeAllViews();
        if (showAd && adView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            adContainer.addView(adView, lp);
        }
    }// updateAdView()

    public void setAdContainerVisible(boolean visible) {
        if (adContainer != null)
            adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }// setAdContainerVisible()

    /**
     * Show interstitial ad. This only works when {@code resumed=true} and interstitial ad is loaded.
     *
     * @return {@code true} if the interstitial ad was shown.
     */
    protected boolean showInterstitialAd() {
        // The resumed check keeps an interstitial from showing while the activity is not in the
        // foreground.
        if (resumed && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;

        } else
            return false;
    }// showInterstitialAd()

    /**
     * @return {@code true} (default is {@code false}) so that the ad container will use {@link R.integer#ad_mob__native_express_medium_banner__height}.
     */
    public boolean useMediumBanner() {
        return false;
    }// useMediumBanner()

    /**
     * Loads banner ad into the content view.
     */
    @SuppressLint("InlinedApi")
    protected void loadBannerAd() {
        if (!AdConfig.AdIdProvider.isEnabled())
            return;
        // Every setContentView variant calls this, so later calls must return. If no container was
        // found, both fields stay null and the next call searches again.
        if (adContainer != null || adView != null)
            return;

        adContainer = Views.findView(this, R.id.ad_view_container);

        // A layout without R.id.ad_view_container gets no banner, and adView stays unset.
        if (adContainer == null)
            return;

        AdRequest req = AdConfig.AdIdProvider.createAdRequest();

        adView = new AdView(this);
        // Width -1 is paired with a height from resources, medium or normal according to
        // useMediumBanner().
        adView.setAdSize(new AdSize(-1
                , getResources().getInteger(useMediumBanner()
                ? R.integer.ad_mob__native_express_medium_banner__height
                : R.integer.ad_mob__native_express_banner__height)));
        adView.setAdUnitId(AdConfig.AdIdProvider.getBannerAdUnitId(this));

        // The ad view enters the container only when the listener reports a loaded ad, so the
        // container stays empty until then.
        adView.setAdListener(bannerListener);

        adView.loadAd(req);
    }// loadBannerAd()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String interstitialAdId = AdConfig.AdIdProvider.getInterstitialAdUnitId(this);
        // No interstitial exists when ads are disabled or the unit ID is empty. showInterstitialAd
        // then always returns false.
        if (AdConfig.AdIdProvider.isEnabled()) {
            if (!TextUtils.isEmpty(interstitialAdId)) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("RUY_0C4C5275_14", TAG + " >> AdMob interstitial ad >> onAdLoaded()");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("RUY_0C4C5275_14", TAG + " >> AdMob interstitial ad >> onAdFailedToLoad() >> " + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Loads the next interstitial ad once this one is gone.
                        interstitialAd.loadAd(AdConfig.AdIdProvider.createAdRequest());
                    }

                });
                interstitialAd.loadAd(AdConfig.AdIdProvider.createAdRequest());
            }
        }

        // 10 * 60 * 1000 = 600000 ms, ten minutes after creation. The resumed and loaded checks
        // are made again when it fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, 10 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        showInterstitialAd();
        // The delayed callback is removed, so it holds no destroyed activity.
        handler.removeCallbacksAndMessages(null);
        interstitialAd = null;

        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }// onDestroy()

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
        resumed = false;
    }// onPause()

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (adView != null)
            adView.resume();
    }// onResume()

    @Override
    protected void onStart() {
        super.onStart();
        // resumed is set in both onStart and onResume and cleared in both onPause and onStop.
        resumed = true;
    }// onStart()

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }// onStop()

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Loading follows the content view because the ad container is looked up in the layout
        // just set.
        loadBannerAd();
    }// setContentView()

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        loadBannerAd();
    }// setContentView()

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        loadBannerAd();
    }// setContentView()

}// AdBannerActivity
