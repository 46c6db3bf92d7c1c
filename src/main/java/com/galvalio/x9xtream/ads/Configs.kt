/*
 * Holds AdMob ad unit id strings as compile-time constants, passed as the id argument to the
 * AdsUtils loaders.
 */
package com.galvalio.x9xtream.ads

class Configs {
    companion object{
        /**
         * Test units for the interstitial and banner formats.
         */
        const val TEST_INTER = "ca-app-pub-3940256099942544/1033173712"
        const val TEST_BANNER = "ca-app-pub-3940256099942544/6300978111"


        // Downloader InterAds
        const val DOWNLOADER_1_INTER = "<DOWNLOADER_1_INTER_AD_UNIT_ID>"
        const val DOWNLOADER_2_INTER = "<DOWNLOADER_2_INTER_AD_UNIT_ID>"
        /**
         * Banner unit ids, one per screen the name refers to; any of them can be passed to either
         * banner loader.
         */
        const val HOME_BANNER = "<HOME_BANNER_AD_UNIT_ID>"
        const val MOVIE_INFO_BANNER = "<MOVIE_INFO_BANNER_AD_UNIT_ID>"
        const val SERIES_INFO_BANNER = "<SERIES_INFO_BANNER_AD_UNIT_ID>"
        const val TV_CATEGORY_INFO_BANNER = "<TV_CATEGORY_INFO_BANNER_AD_UNIT_ID>"
        const val CATCHUP_BANNER = "<CATCHUP_BANNER_AD_UNIT_ID>"
        const val DOWNLOADED_1_BANNER = "<DOWNLOADED_1_BANNER_AD_UNIT_ID>"
        const val DOWNLOADED_2_BANNER = "<DOWNLOADED_2_BANNER_AD_UNIT_ID>"
    }
}
