// Stand-in for Google Mobile Ads (not served here): native ad options (the app sets none).
package com.google.android.gms.ads.nativead;

/**
 * Its Builder has none of the SDK builder's setters.
 */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
