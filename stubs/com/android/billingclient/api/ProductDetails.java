// Stand-in for Google Play Billing (not served here): a product of the catalogue file
// catalogue.json (see BillingClient): its id, type, and subscription offers with their offer
// token and pricing phases (price in micros and ISO 4217 currency code).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails = new ArrayList<>();

    ProductDetails(JSONObject json) throws JSONException {
        productId = json.getString("productId");
        productType = json.getString("productType");
        JSONArray offers = json.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Always a list here, empty when the entry's offers array is empty, and every catalogue entry
     * must have an offers array; the real method returns null for one-time products.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            offerToken = json.getString("offerToken");
            pricingPhases = new PricingPhases(json.getJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray json) throws JSONException {
            for (int i = 0; i < json.length(); i++) {
                pricingPhaseList.add(new PricingPhase(json.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(JSONObject json) throws JSONException {
            priceAmountMicros = json.getLong("priceAmountMicros");
            priceCurrencyCode = json.getString("priceCurrencyCode");
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
