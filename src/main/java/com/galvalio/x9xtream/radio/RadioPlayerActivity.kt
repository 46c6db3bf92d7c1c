/*
 * Connects to PlaybackService through a MediaController each time the screen starts, and releases
 * it when the screen stops. The controller is built asynchronously, so the buttons and updateUi do
 * nothing until it is connected. Once connected, it may load the station list and start playback,
 * then redraws the title, logo and play button on every player event.
 */
package com.galvalio.x9xtream.radio

import android.content.ComponentName
import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.bumptech.glide.Glide
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.ActivityRadioPlayerBinding
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors

/**
 * Controls PlaybackService. Launched with "launchingWithIntentToPlay", it plays
 * StationsActivity.staticList from staticListPosition; otherwise it shows what is playing.
 */
class RadioPlayerActivity : BaseActivity() {
    lateinit var binding: ActivityRadioPlayerBinding
    var mediaController: MediaController? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Cleared once the list has been loaded, so later starts only reconnect and do not restart
     * playback.
     */
    private var toPlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRadioPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only the first launch plays; a recreated screen keeps what is playing.
        toPlay = savedInstanceState == null && intent.getBooleanExtra("launchingWithIntentToPlay", false)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnToggle.setOnClickListener { mediaController?.run { playWhenReady = !playWhenReady } }
        binding.btnNext.setOnClickListener { mediaController?.seekToNextMediaItem() }
        binding.btnPrev.setOnClickListener { mediaController?.seekToPreviousMediaItem() }
    }

    override fun onStart() {
        super.onStart()
        val future = MediaController.Builder(this, SessionToken(this, ComponentName(this, PlaybackService::class.java))).buildAsync()
        controllerFuture = future
        // With directExecutor, the listener runs on the thread that completes the future.
        future.addListener({
            // If the connection fails, get throws, and the screen stays without a controller.
            val controller = runCatching { future.get() }.getOrNull() ?: return@addListener
            mediaController = controller
            val list = StationsActivity.staticList
            // With an empty list or a position out of range, nothing is played and toPlay stays
            // true, so the next start tries again.
            if (toPlay && StationsActivity.staticListPosition in list.indices) {
                toPlay = false
                // The whole list is passed so that next and previous move between stations;
                // playback begins at the chosen station, at 0 ms.
                controller.setMediaItems(list.map { it.toMediaItem() }, StationsActivity.staticListPosition, 0)
                controller.prepare()
                controller.play()
            }
            // Each start adds this listener to a new controller, which onStop releases.
            controller.addListener(object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) = updateUi()
            })
            updateUi()
        }, MoreExecutors.directExecutor())
    }

    override fun onStop() {
        // releaseFuture also cancels a connection that is still pending, so stopping quickly does
        // not leave one open.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        mediaController = null
        super.onStop()
    }

    fun updateUi() {
        val controller = mediaController ?: return
        // Events can still arrive while the activity closes, and Glide throws when given a
        // destroyed activity.
        if (isFinishing || isDestroyed) return
        val metadata = controller.currentMediaItem?.mediaMetadata
        binding.tvName.text = metadata?.title
        binding.tvName.isSelected = true
        Glide.with(this).load(metadata?.artworkUri).placeholder(R.drawable.ic_radio).into(binding.ivLogo)
        // The icon follows playWhenReady, which is what the play button toggles, not whether audio
        // is currently heard.
        binding.btnToggle.setImageResource(if (controller.playWhenReady) R.drawable.vp_ic_playing else R.drawable.vp_ic_paused)
    }
}
