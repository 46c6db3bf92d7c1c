package com.galvalio.x9xtream.inAppBilling

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Receives what MyBillingUtility forwards from the billing client; screens override what they use.
 */
open class MyInappBillingListener {
    open fun onConnectionReady() {}
    open fun onConnectionAborted() {}
    open fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {}
    open fun onProductDetailsResponse(billingResult: BillingResult?, skuDetailsList: MutableList<ProductDetails>?) {}
    open fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {}
}
