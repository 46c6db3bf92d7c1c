/*
 * Robolectric tests for how AdsUtils chooses between ads and the premium promo. A lifetime premium
 * user gets no banner, square banner, rewarded ad or promo, with or without a touchscreen. Without
 * a touchscreen, the banner slot holds a promo view that opens PacksActivity. With a touchscreen,
 * an AdView is placed, and since no ad fills in the test, the rewarded request reaches its failure
 * callback while no success callback runs. The touchscreen feature is set on the shadow package
 * manager before each load.
 */
package com.galvalio.x9xtream.ads

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.inAppBilling.PacksActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefsX = PrefsX(app)
    private val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    /**
     * Sets the feature that AdsUtils reads to choose between a real banner and the promo.
     */
    private fun touchscreen(has: Boolean) =
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, has)

    @Test
    fun premiumUserGetsNeitherAdsNorPromo() {
        prefsX.isLifetimePremiumUser = true
        var failed = false
        // Both touchscreen states are covered, since the other two tests show that they take
        // different paths.
        for (touch in listOf(true, false)) {
            touchscreen(touch)
            val container = FrameLayout(activity)
            AdsUtils.loadAdmobBanner(activity, prefsX, Configs.HOME_BANNER, container)
            AdsUtils.loadSQUAREAdmobBanner(activity, prefsX, Configs.HOME_BANNER, container)
            // failed is checked only after the looper has run, so even a request posted for later
            // would still be caught.
            AdsUtils.loadAdmobRewarded(activity, prefsX, Configs.TEST_INTER, {}, { failed = true }, {})
            assertEquals(0, container.childCount)
            AdsUtils.premiumPromoBanner(activity, prefsX, container)
            assertEquals(0, container.childCount)
            assertEquals(View.GONE, container.visibility)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(failed) // no ad was even requested
    }

    @Test
    fun withoutTouchscreenThePromoOpensThePacks() {
        touchscreen(false)
        val container = FrameLayout(activity)
        AdsUtils.loadAdmobBanner(activity, prefsX, Configs.HOME_BANNER, container)
        val promo = container.getChildAt(0)
        assertFalse(promo is AdView)
        promo.performClick()
        assertEquals(PacksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The close button does not simply remove the promo: it also starts PacksActivity.
        promo.findViewById<View>(R.id.btn_close_banner).performClick()
        assertEquals(PacksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withTouchscreenABannerIsRequestedAndNoFillReachesTheCaller() {
        touchscreen(true)
        val container = FrameLayout(activity)
        AdsUtils.loadAdmobBanner(activity, prefsX, Configs.HOME_BANNER, container)
        assertTrue(container.getChildAt(0) is AdView)
        var failed = false
        var loaded = false
        AdsUtils.loadAdmobRewarded(activity, prefsX, Configs.TEST_INTER, { loaded = true }, { failed = true }, {})
        AdsUtils.loadAdmobInterstitial(activity, prefsX, Configs.TEST_INTER) { loaded = true }
        // Idling the main looper delivers the posted load results before the asserts read the
        // flags.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)
        assertFalse(loaded)
    }
}
