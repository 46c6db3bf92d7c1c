/*
 * Sells a one-time lifetime pack through Google Play Billing with the same flow as
 * AboutPackActivity, but for in-app products instead of subscriptions. onCreate fills the labels
 * from the Pack in the intent, attaches a MyInappBillingListener and starts the connection;
 * readiness triggers a query of existing in-app purchases. The Play Store button requests product
 * details for the pack's sku, and a successful answer launches the billing flow with the first
 * product. Purchases are acknowledged or granted directly, and a successful acknowledgement sets
 * the lifetime premium flag, while failures become toasts through onPurchaseFailure.
 */
package com.galvalio.x9xtream.inAppBilling

import android.graphics.Color
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.databinding.ActivityAboutPackBinding
import com.galvalio.x9xtream.start.SpActivity
import com.briletra.inAppBilling.MyBillingUtility

class AboutPackInAppActivity : BaseActivity() {
    lateinit var binding: ActivityAboutPackBinding

    /**
     * Set only in onCreate; before that it is null and safe calls on it do nothing.
     */
    internal var myBillingUtility: MyBillingUtility? = null
    private var pack: Pack? = null

    /**
     * Builds an in-app product for the sku and requests its details; the reply comes back through
     * onProductDetailsResponse, which starts the purchase.
     */
    private fun buyWithPlaystore(pack: Pack) {
        myBillingUtility?.queryProductDetailsAsync(MyBillingUtility.getInAppProduct(pack.sku))
    }

    /**
     * Maps a billing response code to a toast message; unlisted codes such as the default -100
     * show the generic operation_failed string.
     */
    internal fun onPurchaseFailure(code: Int = -100) {
        MyUtils.log("onPurchaseFailure")
        val s = when(code) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                "Service disconnected, try later."
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                "Billing unavailable"
            }
            BillingClient.BillingResponseCode.ERROR -> {
                "Some error"
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                "Your device does not support this feature"
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                "You do not own this item"
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                "Item unavailable"
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                "You cancelled the operation"
            }
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                "Service timeout. Please check your internet connection."
            }
            else -> getString(R.string.operation_failed)
        }
        ToastUtils.systemToast(this, s)
    }

    internal fun playstorePurchasePending(){ ToastUtils.systemToast(this, "Your payment is pending,  you will be a Premium Member once your payment is processed and passed.") }

    /**
     * Sets the lifetime premium flag rather than the subscription one, opens SpActivity and clears
     * the task with finishAffinity so Back cannot reach this screen.
     */
    internal fun playstorePurchaseSuccess(){
        MyUtils.log("onPurchaseSuccessful")
        ToastUtils.systemToast(this, getString(R.string.you_are_a_premium_member))
        prefsX.isLifetimePremiumUser = true
        SpActivity.launch(this@AboutPackInAppActivity)
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutPackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = Color.BLACK
        // If the extras hold no Pack, onCreate returns here, leaving the layout without listeners
        // and without a billing connection.
        val pack = Pack.fromBundle(intent.extras) ?: return

        binding.apply {
            // Duration is always shown as the lifetime string; the pack's numeric duration is not
            // used here.
            val duration = getString(R.string.duration) + " - " + getString(R.string.lifetime)
            tvDuration.text = duration
            val price = getString(R.string.price) + " - " + pack.price.toString() + " USD"
            tvPrice.text = price
            tvDes.text = pack.des
            btnBack.setOnClickListener { onBackPressed() }
            btnPlaystore.setOnClickListener { buyWithPlaystore(pack) }
        }

        // The listener is attached before startConnection runs below, so every connection callback
        // reaches it.
        if (myBillingUtility == null) {
            myBillingUtility = MyBillingUtility.getInstance(this@AboutPackInAppActivity)
            myBillingUtility!!.myInappBillingListener = object : MyInappBillingListener(){
                override fun onConnectionReady() {
                    MyUtils.log("querying... " + pack.sku)
                    myBillingUtility?.queryPurchasesInAppsAsync()
                }

                override fun onConnectionAborted() {
                    ToastUtils.systemToast(this@AboutPackInAppActivity, R.string.disconnected_from_playstore)
                }

                override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {
                    MyUtils.log("onPurchasesUpdated list | isNull ${purchases == null} | size ${purchases?.size.toString()} | $purchases")
                    // A non-OK result shows a failure toast, yet any purchases delivered alongside
                    // it are still handled.
                    if (billingResult != null && billingResult.responseCode != BillingClient.BillingResponseCode.OK) onPurchaseFailure(billingResult.responseCode)
                    if (purchases != null && purchases.isNotEmpty()){
                        // A PURCHASED purchase is handled for each sku it lists, being
                        // acknowledged first if needed and otherwise granting premium at once; the
                        // pending toast appears only for a sku equal to pack.sku.
                        purchases.forEach { purchase ->

                            for (sku in purchase.skus) {
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                                    if (!purchase.isAcknowledged)
                                        myBillingUtility?.acknowledgePurchase(purchase)
                                    else //item is already purchased
                                        playstorePurchaseSuccess()

                                } else if (sku == pack.sku && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                                    playstorePurchasePending()
                                }
                            }
                        }
                    }
                }

                // On failure the reported code is kept unless it is OK; a null result, or OK with
                // a null or empty list, becomes ITEM_UNAVAILABLE and shows "Item unavailable".
                override fun onProductDetailsResponse(billingResult: BillingResult?, skuDetailsList: MutableList<ProductDetails>?) {
                    MyUtils.log("onProductDetailsResponse $skuDetailsList")
                    if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                        val skuDetails = skuDetailsList[0]
                        // Only the first product is launched; the returned code is logged and not
                        // otherwise checked.
                        val launchBillingFlowResult: Int? = myBillingUtility?.launchBillingFlow(this@AboutPackInAppActivity, skuDetails)
                        MyUtils.log("launchBillingFlowResult $launchBillingFlowResult")
                    } else onPurchaseFailure(billingResult?.responseCode.takeIf { it != BillingClient.BillingResponseCode.OK } ?: BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                }

                override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                    MyUtils.log("onAcknowledgePurchaseResponse ${billingResult.responseCode}")
                    // ITEM_ALREADY_OWNED is treated as success, so an item the store already holds
                    // still grants lifetime premium.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                        playstorePurchaseSuccess()
                    }else {
                        onPurchaseFailure(billingResult.responseCode)
                    }
                }
            }
        }
        // When ready, the listener only queries existing in-app purchases; new purchases start
        // solely from the Play Store button.
        myBillingUtility?.startConnection()

    }





}
