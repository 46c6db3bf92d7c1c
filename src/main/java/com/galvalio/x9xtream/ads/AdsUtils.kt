/*
 * Loads AdMob banners, interstitials, rewarded and rewarded-interstitial ads, but only when PrefsX
 * reports neither premium nor lifetime premium status. The banner loaders build an AdView, replace
 * whatever the given container holds with it, size it and request an ad. The full-screen loaders
 * pass the loaded ad to the caller's callback and leave showing it to the caller. On a device
 * without touch input, the standard banner is replaced by a premium promo that opens
 * PacksActivity. All members sit in a companion object, so callers use them without an instance.
 */
package com.galvalio.x9xtream.ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.databinding.MyPremiumPromoBinding
import com.galvalio.x9xtream.inAppBilling.PacksActivity
import com.galvalio.x9xtream.startAct

class AdsUtils {
    companion object {

        /**
         * Computes the ad width in dp as the pixel width divided by density, so 1080 px at density
         * 2.625 gives 411 dp after truncation. That width selects an adaptive anchored size for
         * the current orientation. A context that is not an Activity has no windowManager here, so
         * it gets the fixed standard banner.
         */
        private fun getBannerSize(context: Context): AdSize {
            return if (context is Activity) {
                val adWidth: Int
                // Determine the screen width to use for the ad width.
                val display = context.windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)
                val widthPixels = outMetrics.widthPixels.toFloat()
                val density = outMetrics.density
                adWidth = (widthPixels / density).toInt()
                // Get adaptive ad size for the ad view.
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
            } else {
                AdSize.BANNER
            }
        }

        /**
         * Does nothing for premium users. If the container is null, an AdView is still built and a
         * request is still sent, but nothing is added to a layout.
         */
        fun loadAdmobBanner(context: Context, prefsX: PrefsX, id: String, container: FrameLayout?) {
            if (!prefsX.isPremiumUser && !prefsX.isLifetimePremiumUser) {
                MyUtils.log("Requesting banner")
                if (!MyUtils.isTouchEnabled(context)) { // no touchscreen: show the premium promo instead
                    premiumPromoBanner(context, prefsX, container)
                    return
                }
                // Any exception while building or loading the view is swallowed, so the container
                // may be left holding an AdView that never loaded.
                try {
                    val adView = AdView(context)
                    // Clearing first keeps at most one child across repeated calls and replaces a
                    // promo shown earlier.
                    container?.removeAllViews()
                    container?.addView(adView)
                    adView.adUnitId = id
                    val adRequest = AdRequest.Builder().build()
                    adView.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            super.onAdFailedToLoad(error)
                            MyUtils.log("failed to load banner cause ${error.cause}  code ${error.code}   info ${error.responseInfo}")
                        }
                    }
                    // The size and unit id are both set before loadAd, because the request needs
                    // them in place when it starts.
                    adView.setAdSize(getBannerSize(context))
                    adView.loadAd(adRequest)
                } catch (ignored: Throwable) {

                }
            }
        }

        /**
         * Only success reaches the caller. A load failure is just logged and onLoaded is never
         * called, so the caller gets no signal. Exceptions thrown inside onLoaded are swallowed.
         */
        fun loadAdmobInterstitial(
            context: Context,
            prefsX: PrefsX,
            id: String,
            onLoaded: (InterstitialAd) -> Unit, ) {
            if (!prefsX.isPremiumUser && !prefsX.isLifetimePremiumUser) {
                MyUtils.log("RequestingInterstitial")
                val adRequest = AdRequest.Builder().build()

                InterstitialAd.load(
                    context, id, adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            super.onAdFailedToLoad(error)
                            MyUtils.log("failed to load interstitial cause ${error.cause}  code ${error.code}   info ${error.responseInfo}")
                        }
                        override fun onAdLoaded(ad: InterstitialAd) {
                            super.onAdLoaded(ad)
                            try {
                                onLoaded.invoke(ad)
                            } catch (_: Throwable) {
                            }
                        }
                    })
            }
        }

        /**
         * onFailed covers both a failed load and a failed show. onDismissed fires when the user
         * closes the ad after it was shown.
         */
        fun loadAdmobRewarded(
            context: Context,
            prefsX: PrefsX,
            id: String,
            onLoaded: (RewardedAd) -> Unit,
            onFailed: () -> Unit,
            onDismissed: () -> Unit, ) {
            if (!prefsX.isPremiumUser && !prefsX.isLifetimePremiumUser) {
                MyUtils.log("Requesting Rewarded")
                val adRequest = AdRequest.Builder().build()

                RewardedAd.load(context, id,
                    adRequest, object : RewardedAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            MyUtils.log(adError.toString())
                            onFailed.invoke()
                        }

                        override fun onAdLoaded(rewardedAd: RewardedAd) {
                            MyUtils.log("Rewarded Ad was loaded.")
                            onLoaded.invoke(rewardedAd)


                            // This callback is set on the loaded ad so that its later display
                            // routes dismissal and show failure to the caller's hooks.
                            rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    MyUtils.log("Ad dismissed fullscreen content.")
                                    onDismissed.invoke()
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    super.onAdFailedToShowFullScreenContent(adError)
                                    MyUtils.log("onAdFailedToShowFullScreenContent")
                                    onFailed.invoke()
                                }
                            }
                        }
                    })
            }
        }

        /**
         * A failed load is only logged. onLoaded runs only on success, and unlike the interstitial
         * loader, exceptions from it are not caught.
         */
        fun loadAdmobRewardedInterstitial(
            context: Context,
            prefsX: PrefsX,
            id: String, onLoaded: (RewardedInterstitialAd) -> Unit) {
            if (!prefsX.isPremiumUser && !prefsX.isLifetimePremiumUser) {
                MyUtils.log("Requesting RewardedInterstitial")
                RewardedInterstitialAd.load(
                    context,
                    id,
                    AdRequest.Builder().build(),
                    object : RewardedInterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedInterstitialAd) {
                            onLoaded.invoke(ad)
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            MyUtils.log("onAdFailedToLoad")
                        }
                    })
            }
        }


        /**
         * Uses a fixed 300x250 dp size regardless of screen width. Unlike loadAdmobBanner, it has
         * no touch check, no try/catch and no failure listener.
         */
        fun loadSQUAREAdmobBanner(context: Context, prefsX: PrefsX, id: String, container: FrameLayout?){
            if (!prefsX.isPremiumUser&& !prefsX.isLifetimePremiumUser){
                MyUtils.log("Requesting SQUAREAdmobBanner")
                val adView = AdView(context)
                container?.removeAllViews()
                container?.addView(adView)
                adView.adUnitId = id
                val adRequest = AdRequest.Builder().build()
                adView.setAdSize(AdSize(300,250))
                adView.loadAd(adRequest)
            }
        }

        /**
         * Unlike the loaders, this hides the container for premium users instead of leaving it
         * untouched.
         */
        fun premiumPromoBanner(context: Context, prefsX: PrefsX, container: FrameLayout?) {
            MyUtils.log("Requesting premiumPromoBanner")
            if (prefsX.isPremiumUser || prefsX.isLifetimePremiumUser) {
                container?.visibility = View.GONE
                return
            }
            // The layout is inflated with attachToParent false, so it is added to the container
            // only after the container is cleared, replacing any previous ad.
            val premiumPromoBinding = MyPremiumPromoBinding.inflate(LayoutInflater.from(context), container, false )

            // Tapping the close button and tapping anywhere on the promo both open PacksActivity.
            premiumPromoBinding.btnCloseBanner.setOnClickListener {
                context.startAct(PacksActivity::class.java)
            }
            premiumPromoBinding.root.setOnClickListener {
                context.startAct(PacksActivity::class.java)
            }
            container?.removeAllViews()
            container?.addView(premiumPromoBinding.root)
        }
    }
}
