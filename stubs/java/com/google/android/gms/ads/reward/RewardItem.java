/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it reaches no network and
 * only lets the app's code run. See README.md.
 */
package com.google.android.gms.ads.reward;

/**
 * Has no getType() or getAmount(), unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
