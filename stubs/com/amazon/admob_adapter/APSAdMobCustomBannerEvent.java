// Stand-in for the Amazon APS AdMob adapter (not served here): only its class is used, as the key
// of the banner's custom event extras in AdRequest.Builder.addCustomEventExtrasBundle.
package com.amazon.admob_adapter;

public final class APSAdMobCustomBannerEvent {
}
