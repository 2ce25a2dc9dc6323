package app.ads;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;

/**
 * No-op handlers for ad state changes.
 */
public abstract class AdEventNotifier {

    /**
     * Each method here ignores its arguments, so a null listener or ad is accepted and nothing is
     * notified.
     */
    public static void notifyAdLoaded(final ApsAdListener listener, final ApsAd ad) {
    }

    public static void notifyAdFailedToLoad(final ApsAdListener listener, final ApsAd ad) {
    }

    public static void notifyAdExpired(final ApsAdListener listener, final ApsAd ad) {
    }

    public static void notifyAdClicked(final ApsAdListener listener, final ApsAd ad) {
    }
}
