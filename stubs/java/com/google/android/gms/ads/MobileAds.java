/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it reaches no network and
 * only lets the app's code run. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * Returns a new object on each call, while the SDK hands back a shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
