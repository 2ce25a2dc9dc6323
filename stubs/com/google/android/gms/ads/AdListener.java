// Stand-in for Google Mobile Ads (not served here): banner/native ad events. Here only
// onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
