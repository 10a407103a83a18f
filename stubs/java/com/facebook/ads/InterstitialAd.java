/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it reaches no network
 * and only lets the app's code run. See README.md.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen ad: a dialog with the word "Ad". A load reports itself loaded, show() reports the
 * ad displayed, a tap on it reports it clicked and closing it reports it dismissed.
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private InterstitialAdListener adListener;

    /**
     * placementId is ignored, so every placement gets the same dialog; the SDK uses it to choose
     * the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * onError is never called here; the SDK reports a failed or empty load through it.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adListener.onAdClicked(InterstitialAd.this);
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                adListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        adListener.onInterstitialDisplayed(this);
    }
}
