/*
 * Drives the two pack purchase screens under Robolectric, using the billing client's test hooks,
 * and checks what each outcome leaves behind: the toast, the premium flags in PrefsX and whether
 * SpActivity is started. setUp clears billing state before every test, so a purchase seeded in one
 * test never reaches the next. Subscriptions are expected to set isPremiumUser and one-time
 * products isLifetimePremiumUser, and the tests check the two flags separately.
 */
package com.galvalio.x9xtream.inAppBilling

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.briletra.inAppBilling.MyBillingUtility
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.start.SpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutPackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the same application's preferences the activities write, so flags they set are visible
     * here right after a purchase.
     */
    private val prefsX = PrefsX(app)

    @Before
    fun setUp() = resetBilling()

    /**
     * Opens the screen with a Pack whose price is "19.99", which the price label check depends on,
     * and idles the main looper after setup so work posted while the activity started has run
     * before the caller asserts.
     */
    private fun <T : Activity> open(cls: Class<T>, sku: String): T {
        val intent = Intent(app, cls).putExtras(Pack(sku, 365, "19.99", "A year of Premium").toBundle())
        return Robolectric.buildActivity(cls, intent).setup().get().also { idleMain() }
    }

    @Test
    fun unpaidPurchaseIsRefusedAndTheUserStaysUnpaid() {
        val act = open(AboutPackActivity::class.java, MyBillingUtility.PRODUCT_YEARLY)
        // The label joins the localized price string, " - ", the pack's price and " USD", so a
        // price of 19.99 ends in " - 19.99 USD".
        assertEquals(app.getString(R.string.price) + " - 19.99 USD", act.binding.tvPrice.text.toString())
        // No purchase is seeded, so the buy tap ends on the cancelled path; its toast is the text
        // eachBillingFailureHasItsMessage expects for USER_CANCELED.
        act.binding.btnPlaystore.performClick()
        idleMain()
        assertEquals("You cancelled the operation", ShadowToast.getTextOfLatestToast())
        assertFalse(prefsX.isPremiumUser)
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun eachBillingFailureHasItsMessage() {
        val act = open(AboutPackInAppActivity::class.java, MyBillingUtility.PRODUCT_ONE_TIME)
        // Each response code must give its own toast, and NETWORK_ERROR falls back to the generic
        // operation_failed string; idling before each read means the toast checked is the one that
        // code produced.
        mapOf(
            BillingResponseCode.SERVICE_DISCONNECTED to "Service disconnected, try later.",
            BillingResponseCode.BILLING_UNAVAILABLE to "Billing unavailable",
            BillingResponseCode.ERROR to "Some error",
            BillingResponseCode.FEATURE_NOT_SUPPORTED to "Your device does not support this feature",
            BillingResponseCode.ITEM_NOT_OWNED to "You do not own this item",
            BillingResponseCode.ITEM_UNAVAILABLE to "Item unavailable",
            BillingResponseCode.USER_CANCELED to "You cancelled the operation",
            BillingResponseCode.SERVICE_TIMEOUT to "Service timeout. Please check your internet connection.",
            BillingResponseCode.NETWORK_ERROR to app.getString(R.string.operation_failed)
        ).forEach { (code, message) ->
            act.onPurchaseFailure(code)
            idleMain()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // None of the failures may grant lifetime premium.
        assertFalse(prefsX.isLifetimePremiumUser)
    }

    @Test
    fun ownedSubscriptionIsAcknowledgedAndMakesThePremiumUser() {
        // The subscription is seeded before the screen opens, so it is found and acknowledged
        // during activity setup without any tap.
        BillingClient.setPurchasesForTest(BillingClient.ProductType.SUBS, MyBillingUtility.PRODUCT_YEARLY)
        val act = open(AboutPackActivity::class.java, MyBillingUtility.PRODUCT_YEARLY)
        assertTrue(BillingClient.getPurchasesForTest(BillingClient.ProductType.SUBS).single().isAcknowledged)
        assertTrue(prefsX.isPremiumUser)
        assertEquals(SpActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun boughtOneTimeProductIsAcknowledgedAndMakesTheLifetimePremiumUser() {
        val act = open(AboutPackInAppActivity::class.java, MyBillingUtility.PRODUCT_ONE_TIME)
        assertFalse(prefsX.isLifetimePremiumUser)
        // Seeded only after opening, so this purchase is taken up through the buy button rather
        // than at startup.
        BillingClient.setPurchasesForTest(BillingClient.ProductType.INAPP, MyBillingUtility.PRODUCT_ONE_TIME)
        act.binding.btnPlaystore.performClick()
        idleMain()
        assertTrue(BillingClient.getPurchasesForTest(BillingClient.ProductType.INAPP).single().isAcknowledged)
        assertTrue(prefsX.isLifetimePremiumUser)
        // A lifetime purchase leaves the subscription flag untouched, because the two flags are
        // set independently.
        assertFalse(prefsX.isPremiumUser)
        assertEquals(SpActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}
