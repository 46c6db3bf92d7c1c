/*
 * Shows the packs on sale through a GenericAdapter of Pack rows. showPacks rebuilds the whole list
 * from the details map, so it can run at any time. It first runs before any prices are known, then
 * again after each product-details reply. The billing listener is installed before the connection
 * starts. When the connection is ready, it asks for the yearly subscription's and the one-time
 * product's details. Each successful reply is stored in details on the UI thread and the list is
 * redrawn. A tap routes by sku.
 */
package com.galvalio.x9xtream.inAppBilling

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.briletra.inAppBilling.MyBillingUtility
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.ActivityPacksBinding
import com.galvalio.x9xtream.databinding.ItemPackBinding
import com.galvalio.x9xtream.home.adapters.GenericAdapter
import com.galvalio.x9xtream.startAct
import java.util.Locale

/**
 * Lists the packs of MyBillingUtility's products: the yearly subscription and the one-time
 * (lifetime) purchase. Prices and descriptions come from the billing product details once they
 * arrive; a pack opens its about screen with its bundle. Two entries follow them: the free trial
 * and the activation by device id (another payment method), each opening its screen.
 */
class PacksActivity : BaseActivity() {
    lateinit var binding: ActivityPacksBinding
    private val adapter = GenericAdapter(Pack::class.java, ItemPackBinding::inflate)
    /**
     * Keyed by product id. It is filled and read only on the UI thread. A sku missing here is
     * shown without a price and with its string-resource description.
     */
    private val details = HashMap<String, ProductDetails>()

    /**
     * Only the yearly product is a subscription; every other sku is priced as a one-time purchase.
     */
    private fun isSubs(sku: String) = sku == MyBillingUtility.PRODUCT_YEARLY

    private fun showPacks() {
        adapter.submitList(listOf(MyBillingUtility.PRODUCT_YEARLY, MyBillingUtility.PRODUCT_ONE_TIME).map { sku ->
            val d = details[sku]
            // A subscription's price is the first pricing phase of its first offer; a one-time
            // product has a single price.
            val micros = if (isSubs(sku)) d?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros
            else d?.oneTimePurchaseOfferDetails?.priceAmountMicros
            // Micros are millionths of the currency unit. For example, 19990000 becomes 19.99,
            // formatted "19.99". Locale.US keeps the dot as the decimal separator. Duration is 365
            // days for the subscription and 0 otherwise.
            Pack(sku, if (isSubs(sku)) 365 else 0, micros?.let { String.format(Locale.US, "%.2f", it / 1e6) } ?: "",
                d?.description ?: getString(if (isSubs(sku)) R.string.yearly_subscription else R.string.one_time_purchase))
        } + Pack(TRIAL, 0, "", getString(R.string.start_free_trial)) +
            Pack(ACTIVATION, 0, "", getString(R.string.device_id, prefsX.myDeviceID)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPacksBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = Color.BLACK
        binding.btnBack.setOnClickListener { onBackPressed() }
        adapter.setBindItemFunction { item, pack, _ ->
            item.tvTitle.text = getString(when (pack.sku) {
                MyBillingUtility.PRODUCT_YEARLY -> R.string.yearly_subscription
                TRIAL -> R.string.free_trial
                ACTIVATION -> R.string.payment_method
                else -> R.string.lifetime
            })
            // The text is set even when the price is empty, but the row then hides it.
            item.tvPrice.text = "${pack.price} USD"
            item.tvPrice.visibility = if (pack.price.isEmpty()) View.GONE else View.VISIBLE
            item.tvDes.text = pack.des
            // The trial and activation entries open their own screens with no extras. A billing
            // pack opens the subscription or in-app about screen with its bundle.
            item.root.setOnClickListener {
                when (pack.sku) {
                    TRIAL -> startAct(AboutPackCustomTrialActivity::class.java)
                    ACTIVATION -> startAct(AboutPackCustomActivity::class.java)
                    else -> startAct(if (isSubs(pack.sku)) AboutPackActivity::class.java else AboutPackInAppActivity::class.java, "pack" to pack.toBundle())
                }
            }
        }
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adapter
        // The first draw has no prices yet; descriptions come from string resources.
        showPacks()

        val billing = MyBillingUtility.getInstance(this)
        // Installed before startConnection so that the connection's callbacks reach this screen.
        billing.myInappBillingListener = object : MyInappBillingListener() {
            override fun onConnectionReady() {
                // The two queries answer separately, so showPacks can run twice, once per reply.
                billing.queryProductDetailsAsync(MyBillingUtility.getSubsProduct(MyBillingUtility.PRODUCT_YEARLY))
                billing.queryProductDetailsAsync(MyBillingUtility.getInAppProduct(MyBillingUtility.PRODUCT_ONE_TIME))
            }

            override fun onProductDetailsResponse(billingResult: BillingResult?, skuDetailsList: MutableList<ProductDetails>?) {
                // A failed or empty reply leaves the map and the shown list as they were.
                if (billingResult?.responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList.isNullOrEmpty()) return
                // The reply may come off the main thread. Both the map and the adapter are touched
                // only inside runOnUiThread.
                runOnUiThread {
                    // Product ids match the sku constants, which is how showPacks finds them.
                    skuDetailsList.forEach { details[it.productId] = it }
                    showPacks()
                }
            }
        }
        billing.startConnection()
    }

    companion object {
        /** The entries that are no billing product. */
        private const val TRIAL = "free_trial"
        /**
         * Not a billing product id, so it never appears in details.
         */
        private const val ACTIVATION = "activation"
    }
}
