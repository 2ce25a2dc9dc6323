// Stand-in for Google Mobile Ads (not served here): the native ad type. No native ad ever loads
// here, so no instance exists.
package com.google.android.gms.ads.nativead;

/**
 * Declares only three of the SDK class's many abstract methods.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
