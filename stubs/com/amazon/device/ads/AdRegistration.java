// Stand-in for Amazon APS (not served here): AdRegistration. It takes the settings the app
// registers (app id, ad network, MRAID versions and policy, consent, vendor list, slot groups)
// and drops them: nothing is requested from any server, so nothing reads them.
package com.amazon.device.ads;

import android.content.Context;

import java.util.List;

public final class AdRegistration {

    private AdRegistration() {
    }

    /**
     * Each call returns a new object and starts nothing; the real getInstance initializes APS once
     * for the app id.
     */
    public static AdRegistration getInstance(String appId, Context context) {
        return new AdRegistration();
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
    }

    public static void setConsentStatus(ConsentStatus status) {
    }

    public static void setVendorList(List<Integer> vendors) {
    }

    public static void addSlotGroup(SlotGroup slotGroup) {
    }

    public enum CMPFlavor {
        GOOGLE_CMP
    }

    public enum ConsentStatus {
        EXPLICIT_YES
    }

    public static final class SlotGroup {

        public SlotGroup(String name) {
        }

        public void addSlot(DTBAdSize size) {
        }
    }
}
