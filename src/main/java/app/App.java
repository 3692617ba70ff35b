/*
 * Initializes SDKs once at process start: the Facebook SDK and app-event logging when a boolean
 * resource enables them and the device runs API 15 or later, then Mobile Ads when an app id is
 * available.
 */
package app;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.freeradioGambia.R;
import com.google.android.gms.ads.MobileAds;

import app.utils.AdConfig;

/**
 * Application.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            FacebookSdk.setApplicationId(getString(R.string.facebook_sdk__app_id));
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }

        final String admobId = AdConfig.AdIdProvider.getAppId(this);
        // A null or empty id from the provider skips ad initialization entirely.
        if (!TextUtils.isEmpty(admobId))
            MobileAds.initialize(getApplicationContext(), admobId);

    }//onCreate()
}
