package com.galvalio.x9xtream.chromecast

import android.content.Context
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.business.parser.M3UItem
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext

class CastUtils {
    companion object {
        /** A null castContext (the Cast framework not started) counts as no session. */
        fun isConnected(castContext: CastContext?): Boolean =
            castContext?.sessionManager?.currentCastSession?.isConnected == true

        fun isConnecting(castContext: CastContext?): Boolean =
            castContext?.sessionManager?.currentCastSession?.isConnecting == true

        /**
         * Starts the Cast framework and hands its CastContext to onReady (where the screen sets up
         * its cast button). Where it can't start (no Play services) the screen just has no casting.
         */
        fun setupCast(context: Context, onReady: (CastContext) -> Unit) {
            try {
                onReady(CastContext.getSharedInstance(context))
            } catch (e: Exception) {
                MyUtils.log("setupCast ${e.message}")
            }
        }

        /** Plays mediaInfo (a movie, an episode or a served file) on the connected cast device. */
        fun watchOnChromeCast(context: Context, mediaInfo: MediaInfo) {
            load(context, mediaInfo)
        }

        /** Plays a live channel whose itemUrl is already the URL to cast. */
        fun watchLiveOnChromeCast(context: Context, item: M3UItem) {
            load(context, item.toLiveMediaInfo())
        }

        private fun load(context: Context, mediaInfo: MediaInfo) {
            val client = CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient
            if (client == null) {
                // The session ended between the tap and now
                ToastUtils.systemToast(context, R.string.error)
                return
            }
            client.load(MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).build())
        }
    }
}
