// Stand-in for Amazon APS (not served here): the AdMob request extras for an APS slot group or
// slot. With no APS bid, the bundle only names the group or slot it was made for.
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdUtil {

    private DTBAdUtil() {
    }

    public static Bundle createAdMobBannerRequestBundle(String slotGroupName) {
        Bundle bundle = new Bundle();
        bundle.putString("slotGroup", slotGroupName);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("slotUUID", slotUUID);
        return bundle;
    }
}
