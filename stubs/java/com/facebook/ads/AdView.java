/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it reaches no network
 * and only lets the app's code run. See README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A banner: a plain "Ad" box. A load reports itself loaded; a tap reports the ad clicked.
 */
public class AdView extends TextView implements Ad {

    private AdListener adListener;

    /**
     * placementId and adSize are ignored here; the SDK uses them to choose the ad and its size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(59, 89, 152));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adListener.onAdClicked(AdView.this);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded(AdView.this);
            }
        });
    }
}
