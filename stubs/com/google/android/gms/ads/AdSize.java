// Stand-in for Google Mobile Ads (not served here): a banner size in dp. The anchored adaptive
// size is this stand-in's own rule: the given width, and a height of 15% of it kept between
// 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.round(width * 0.15f);
        return new AdSize(width, Math.max(50, Math.min(90, height)));
    }

    public int getHeight() {
        return height;
    }
}
