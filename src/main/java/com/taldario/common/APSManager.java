/*
 * Registers the APS banner slot group that AdManager's banner request names, so init must run
 * before that request builds its bid bundle.
 */
package com.taldario.common;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdSize;

public class APSManager {
    private static final String TAG = "APSManager";
    /**
     * Must match the name AdManager passes when it builds the APS request bundle.
     */
    public static final String smartBannerGroup = "aps-banner";

    public static void init(){
        AdRegistration.SlotGroup slotGroup = new AdRegistration.SlotGroup(smartBannerGroup);

        slotGroup.addSlot(new DTBAdSize(320, 50, Constants.APS_BANNER_320_50));
        slotGroup.addSlot(new DTBAdSize(728, 90, Constants.APS_BANNER_728_90));

        AdRegistration.addSlotGroup(slotGroup);
    }


}
