/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it reaches no network and
 * only lets the app's code run. See README.md.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The Builder here has only build(); the SDK's builder also takes test devices, keywords
         * and more.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
