// Stand-in for the Google Mobile Ads AdMob adapter (not served here): only its class is used, as
// the key of the network extras in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
