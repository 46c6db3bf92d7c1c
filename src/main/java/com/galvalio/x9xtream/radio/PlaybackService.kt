package com.galvalio.x9xtream.radio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.galvalio.x9xtream.CONSTANTS
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** Plays the radio in the background: an ExoPlayer behind a MediaSession, driven by controllers and broadcasts. */
class PlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val player = mediaSession?.player ?: return
            when (intent?.action) {
                CONSTANTS.ACTION_TOGGLE_RADIO -> player.playWhenReady = !player.playWhenReady
                CONSTANTS.ACTION_NEXT_RADIO -> player.seekToNextMediaItem()
                CONSTANTS.ACTION_PREVIOUS_RADIO -> player.seekToPreviousMediaItem()
                CONSTANTS.ACTION_CANCEL_RADIO -> {
                    releaseSession()
                    stopSelf()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter().apply {
            listOf(CONSTANTS.ACTION_TOGGLE_RADIO, CONSTANTS.ACTION_NEXT_RADIO, CONSTANTS.ACTION_PREVIOUS_RADIO,
                CONSTANTS.ACTION_CANCEL_RADIO).forEach { addAction(it) }
        }
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** A new session is made on the first connection, and again after a cancel released the last one. */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession =
        // A station's stream that ends is played again rather than moving on to the next station.
        mediaSession ?: MediaSession.Builder(this, ExoPlayer.Builder(this).build().apply { repeatMode = Player.REPEAT_MODE_ONE })
            .setCallback(object : MediaSession.Callback {
                // Items from a controller arrive without their URI; it is restored from the request metadata.
                override fun onAddMediaItems(session: MediaSession, controller: MediaSession.ControllerInfo,
                                             mediaItems: MutableList<MediaItem>): ListenableFuture<MutableList<MediaItem>> =
                    Futures.immediateFuture(mediaItems.map { it.buildUpon().setUri(it.requestMetadata.mediaUri).build() }.toMutableList())
            }).build().also { mediaSession = it }

    private fun releaseSession() {
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        releaseSession()
        super.onDestroy()
    }
}
