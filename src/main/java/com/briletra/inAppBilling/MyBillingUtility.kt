/*
 * Wraps the Play Billing client in a single shared instance and forwards every asynchronous result
 * to whichever MyInappBillingListener is currently set. Callers call startConnection first and
 * wait for onConnectionReady before querying products or purchases or launching a purchase.
 * Product details come back through onProductDetailsResponse. Purchases from a billing flow and
 * purchases returned by either purchase query share onPurchasesUpdated, so the listener cannot
 * tell them apart. Acknowledgement results arrive through onAcknowledgePurchaseResponse, and the
 * listener is read when each callback fires, so replacing it redirects later results.
 */
package com.briletra.inAppBilling

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.inAppBilling.MyInappBillingListener

class MyBillingUtility private constructor(activity: Activity) {
    companion object {
        const val PRODUCT_ONE_TIME = "com.briletra.one_time"
        const val PRODUCT_YEARLY = "com.briletra.yearly"

        private var instance: MyBillingUtility? = null
        /**
         * Builds a details query for a single one-time (INAPP) product; the result is meant for
         * queryProductDetailsAsync.
         */
        fun getInAppProduct(productId: String): QueryProductDetailsParams {
            return QueryProductDetailsParams.newBuilder()
                .setProductList(
                    arrayListOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
                .build()
        }

        /**
         * Same as getInAppProduct, but marks the single product as a subscription (SUBS).
         */
        fun getSubsProduct(productId: String): QueryProductDetailsParams {
            return QueryProductDetailsParams.newBuilder()
                .setProductList(
                    arrayListOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                )
                .build()
        }

        /**
         * Only the first call constructs the client, so the activity passed on later calls is
         * ignored and the first one stays in use.
         */
        fun getInstance(activity: Activity): MyBillingUtility {
            if (instance == null) {
                instance = MyBillingUtility(activity)
            }
            return instance!!
        }
    }

    private val billingClient: BillingClient
    var isConnected = false

    /**
     * Receives purchases that finish or change through a billing flow, because the client is built
     * with it.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, mutableList ->
        myInappBillingListener?.onPurchasesUpdated(billingResult, mutableList)
    }

    /**
     * Used by both purchase queries, so query results reach the same listener method as new
     * purchases.
     */
    private val purchasesResponseListener = PurchasesResponseListener { billingResult, mutableList ->
        myInappBillingListener?.onPurchasesUpdated(billingResult, mutableList)
    }

    private val acknowledgePurchaseResponseListener =
        AcknowledgePurchaseResponseListener { result ->
            myInappBillingListener?.onAcknowledgePurchaseResponse(result)
        }

    /**
     * This init block must stay after the three listener fields, because Kotlin runs property
     * initializers and init blocks in declaration order. If it moved above them, setListener would
     * receive an uninitialized purchasesUpdatedListener.
     */
    init {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    var myInappBillingListener: MyInappBillingListener? = null

    fun acknowledgePurchase(acknowledgePurchaseParams: AcknowledgePurchaseParams) {
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            acknowledgePurchaseResponseListener
        )
    }

    /**
     * Acknowledges using only the purchase token and reports the outcome through
     * onAcknowledgePurchaseResponse.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        acknowledgePurchase(acknowledgePurchaseParams)
    }

    /**
     * Returns the immediate response code of the launch. The purchase result itself arrives later
     * through purchasesUpdatedListener.
     */
    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails): Int {
        MyUtils.log("launchBillingFlow ${productDetails} productDetails.productType ${productDetails.productType}")
        val productDetailsParamsList =
            if (productDetails.productType ==
                BillingClient.ProductType.INAPP
            ) {
                arrayListOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            } else {
                // Any type other than INAPP is treated as a subscription. Such a product must
                // carry at least one subscription offer, otherwise the index or !! throws before
                // the flow launches.
                arrayListOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        // For One-time products, "setOfferToken" method shouldn't be called.
                        // For subscriptions, the first offer's token is used
                        .setOfferToken(productDetails.subscriptionOfferDetails?.get(0)?.offerToken!!)
                        .build()
                )
            }

        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
        return responseCode.responseCode
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams) {
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            // asynchronous call that will receive result of the query
            MyUtils.log("queryProductDetailsAsync response ${billingResult.toString()}  ${productDetailsList.toString()}")
            myInappBillingListener?.onProductDetailsResponse(
                billingResult,
                productDetailsList
            )
        }
    }

    /**
     * The client must be connected first; owned one-time purchases go to onPurchasesUpdated.
     */
    fun queryPurchasesInAppsAsync() {
        val params =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
        billingClient.queryPurchasesAsync(
            params.build(),
            purchasesResponseListener
        )
    }

    fun queryPurchasesSubsAsync() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
        billingClient.queryPurchasesAsync(params.build(), purchasesResponseListener)
    }

    /**
     * The listener should be set before this call, or the ready and aborted notifications are
     * lost.
     */
    fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            // A disconnect notifies the listener before clearing isConnected.
            override fun onBillingServiceDisconnected() {
                myInappBillingListener?.onConnectionAborted()
                isConnected = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponseCode = billingResult.responseCode
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    isConnected = true
                    myInappBillingListener?.onConnectionReady()
                } else {
                    // A failed setup only clears the flag; the listener gets no callback in this
                    // case.
                    isConnected = false
                }
            }
        })
    }
}
