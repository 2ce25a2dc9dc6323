/*
 * Keeps the app's subscription state in LiveData that screens and CommonData read. The lifecycle
 * drives the connection: onCreate starts it, onBillingSetupFinished runs the queries, and each
 * query callback publishes its result with postValue, which works from whatever thread the
 * callback runs on. querySku has to be set before setup finishes for the details to be fetched.
 * The premium flag is worked out again on every purchase query, including the one that
 * onPurchasesUpdated starts after a flow. launchBillingFlow only hands its params to the client.
 */
package com.taldario.common

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * Play Billing for the premium subscriptions, tied to a lifecycle: it connects on create and ends
 * the connection on destroy. Once connected it queries the SUBS purchases (and the product details
 * too when querySku is set), posts them, and posts CommonData.isPremium: true only when a
 * purchased subscription of one of the app's SKUs is present, else false.
 */
class IAP_Manager(context: Context) : DefaultLifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {

    // Only the premium screen needs the product details (prices and offer tokens).
    var querySku = false

    // Product id -> details of the app's subscriptions.
    @JvmField
    val skusWithSkuDetails = MutableLiveData<Map<String, ProductDetails>>()

    // The active SUBS purchases.
    @JvmField
    val purchases = MutableLiveData<List<Purchase>>()

    /**
     * setListener(this) sends every purchase flow result to onPurchasesUpdated;
     * enablePendingPurchases lets pending purchases appear in the queries, where queryPurchases
     * keeps them from counting as premium.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * isReady stops a second connection from starting when the client is already connected.
     */
    override fun onCreate(owner: LifecycleOwner) {
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    /**
     * Ends the connection only when it is up; a client that is not ready has nothing to end.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Any response code other than OK leaves both LiveData values and isPremium as they were.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Details and purchases are both requested asynchronously, so their results can arrive
            // in either order.
            if (querySku) {
                queryProductDetails()
            }
            queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    /**
     * A purchase flow that ends with purchases reads them again, so purchases and isPremium follow
     * what Play holds.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        // A cancelled flow, an error or a null list changes nothing; on success the purchases are
        // read again from Play rather than taken from purchaseList.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            queryPurchases()
        }
    }

    /**
     * The outcome of the flow does not come back here; it arrives later in onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        billingClient.launchBillingFlow(activity, params)
    }

    private fun queryProductDetails() {
        // One SUBS product entry per SKU, all sent in a single details request.
        val productList = SKUS.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // associateBy keys each entry by productId; ids that Play does not return are
                // simply missing from the map, so readers must handle an absent key.
                skusWithSkuDetails.postValue(productDetailsList.associateBy { it.productId })
            }
        }
    }

    private fun queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The whole list is posted, pending purchases and any other products included;
                // only the premium flag filters.
                purchases.postValue(purchaseList)
                // A pending purchase is not paid yet, so it does not make the user premium.
                val premium = purchaseList.any { purchase ->
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.any { it in SKUS }
                }
                // Example: a single PENDING purchase of the yearly SKU gives false; a PURCHASED
                // monthly one next to it gives true.
                CommonData.getInstance().isPremium.postValue(premium)
            }
        }
    }

    /**
     * distinct means that if two of the Constants hold the same id, it is listed once in the
     * details query.
     */
    companion object Shared {
        // The app's subscription SKUs.
        private val SKUS = listOf(Constants.SKU_MONTHLY_CURRENT, Constants.SKU_MONTHLY_v1, Constants.SKU_YEARLY_v1).distinct()
    }
}
