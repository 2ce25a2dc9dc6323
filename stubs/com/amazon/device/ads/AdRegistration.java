// Stand-in for Amazon APS (not served here): AdRegistration. A plain holder of the settings the
// app registers (app id, ad network, MRAID versions and policy, consent, vendor list, slot
// groups); nothing is requested from any server.
package com.amazon.device.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRegistration {
    private static AdRegistration instance;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static CMPFlavor cmpFlavor;
    private static ConsentStatus consentStatus;
    private static List<Integer> vendorList = new ArrayList<>();
    private static final Map<String, SlotGroup> slotGroups = new HashMap<>();

    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appId);
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
        cmpFlavor = flavor;
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public static void setVendorList(List<Integer> vendors) {
        vendorList = new ArrayList<>(vendors);
    }

    public static synchronized void addSlotGroup(SlotGroup slotGroup) {
        slotGroups.put(slotGroup.name, slotGroup);
    }

    public enum CMPFlavor {
        GOOGLE_CMP
    }

    public enum ConsentStatus {
        EXPLICIT_YES
    }

    public static final class SlotGroup {
        private final String name;
        private final List<DTBAdSize> slots = new ArrayList<>();

        public SlotGroup(String name) {
            this.name = name;
        }

        public void addSlot(DTBAdSize size) {
            slots.add(size);
        }
    }
}
