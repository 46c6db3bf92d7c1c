package com.galvalio.x9xtream.inAppBilling

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.briletra.inAppBilling.MyBillingUtility
import org.robolectric.Shadows.shadowOf

/** A fresh billing state: no purchase in the stand-in and no MyBillingUtility left from another test. */
fun resetBilling() {
    BillingClient.resetForTest()
    MyBillingUtility::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
