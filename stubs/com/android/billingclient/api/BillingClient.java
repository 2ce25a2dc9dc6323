// Stand-in for Google Play Billing (not served here): BillingClient. It answers UNPAID: the
// connection always succeeds, product details come from the catalogue file catalogue.json beside
// this class (a classpath resource), queryPurchasesAsync returns no purchase except those a test
// added with addTestPurchase, and launchBillingFlow returns OK but completes no purchase: it writes
// the flow to the log (tag "BillingClient") and the PurchasesUpdatedListener gets USER_CANCELED.
// Every callback runs on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static List<ProductDetails> catalogue;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder needs it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Marks the client ready before the posted callback runs and always reports OK; the real
     * client is ready only once the service connects, and it can later call
     * onBillingServiceDisconnected, which this stub never does.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Only clears the flag, so the queries and launchBillingFlow still answer OK afterwards; the
     * real client answers SERVICE_DISCONNECTED once ended.
     */
    public void endConnection() {
        ready = false;
    }

    /**
     * Answers the catalogue entries whose product id and type match a requested product.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : catalogue()) {
                if (details.getProductId().equals(product.productId) && details.productType.equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Test purchases are subscriptions, so they are answered for ProductType.SUBS only.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        if (ProductType.SUBS.equals(productType)) {
            synchronized (testPurchases) {
                found.addAll(testPurchases);
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "launchBillingFlow " + params);
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Test hook: the purchase is answered by every later queryPurchasesAsync of subscriptions.
     * Only tests call it.
     */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
    }

    /**
     * Test hook: removes every purchase added by addTestPurchase.
     */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    private static synchronized List<ProductDetails> catalogue() {
        if (catalogue == null) {
            try (InputStream input = BillingClient.class.getResourceAsStream("catalogue.json")) {
                if (input == null) {
                    throw new IllegalStateException("catalogue.json is not on the classpath");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                JSONArray products = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("products");
                List<ProductDetails> list = new ArrayList<>();
                for (int i = 0; i < products.length(); i++) {
                    list.add(new ProductDetails(products.getJSONObject(i)));
                }
                catalogue = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read catalogue.json", e);
            }
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here; the real build throws IllegalArgumentException when no listener was set
         * or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
