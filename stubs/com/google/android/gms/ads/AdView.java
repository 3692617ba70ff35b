// Stand-in for the ads SDK's banner view: a plain box of the ad's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize size;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        // Reports a load at once, with no network request and no null check on the listener. The
        // ads SDK loads asynchronously and may call onAdFailedToLoad instead.
        listener.onAdLoaded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(size.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (size.width * density),
                (int) (size.height * density));
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
