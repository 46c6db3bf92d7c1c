package com.galvalio.x9xtream.vionPlayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.MutableLiveData
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.databinding.ActivityYoutubePlayerBinding
import com.galvalio.x9xtream.enterFullScreen
import com.galvalio.x9xtream.infoToast
import com.galvalio.x9xtream.toQualityString
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo

class YoutubePlayerActivity: BaseActivity(), YouTubePlayerListener {
    lateinit var binding: ActivityYoutubePlayerBinding
    private var player: YouTubePlayer? = null

    // livdata for player state
    private val state = MutableLiveData(PlayerConstants.PlayerState.PAUSED)

    // livedata for video length
    private val length = MutableLiveData(0.0f)

    // livedata for current position
    private val position = MutableLiveData(0.0f)

    // is video ended
    private var ended = false

    private var resumed = false

    private var videoId = ""

    // whether a hiding is already scheduled
    private var controllerHideScheduled = false
    private var assingedTitleHiderHiding = false

    private var firstTime = true

    // is about to end
    private var aboutToEnd = false

    // is lockked
    private var isLocked = false

    companion object {
        private const val KEY_VIDEO_ID = "video_id"

        fun launch(context: Context, videoId: String) {
            val intent = Intent(context, YoutubePlayerActivity::class.java)
            intent.putExtra(KEY_VIDEO_ID, videoId)
            context.startActivity(intent)
        }
    }

    // function to hide buffering indicator
    private fun hideBuffering() {
        binding.pbBuffering.visibility = View.GONE
    }

    // function to hide custom controller
    private fun hideController() {
        binding.included.customController.visibility = View.GONE
    }

    // function to hide custom controller after defined timeout
    private fun hideControllerAfterTimeout() {
        // Position updates arrive many times a second, so this flag keeps only one pending hide at
        // a time. It stays set after the hide runs, so no new hide is queued until showController
        // clears it.
        if (!controllerHideScheduled) {
            controllerHideScheduled = true
            handler.postDelayed({
                hideController()
            }, 4000)
        }
    }

    // function to locked the screen
    private fun lock() {
        isLocked = true
        binding.btnUnlock.visibility = View.VISIBLE
        hideController()
    }

    // function to show buffering indicator
    private fun showBuffering() {
        binding.pbBuffering.visibility = View.VISIBLE
    }

    // function to show custom controller
    private fun showController() {
        // remove if any hide callbacks saved
        handler.removeCallbacksAndMessages(null)

        // show custom controller
        binding.included.customController.visibility = View.VISIBLE

        // set assign controller hiding to false
        controllerHideScheduled = false

        // set focus on sebtoggle button
        binding.included.btnToggle.requestFocus()
    }

    // function to reset the title hider state
    private fun showTitleHider() {
        // set assigned title hiding to false
        assingedTitleHiderHiding = false
    }

    // function to unlock controls
    private fun unlock() {
        isLocked = false
        // Unlocking does not reshow the controller; the next tap on the sink does.
        binding.btnUnlock.visibility = View.INVISIBLE
    }


    override fun onBackPressed() {
        // While locked, back only shows a toast. btnBack routes through here, so the lock applies
        // to it too.
        if (!isLocked) {
            super.onBackPressed()
        } else {
            infoToast(getString(R.string.locked))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        try {
            binding = ActivityYoutubePlayerBinding.inflate(layoutInflater)
        } catch (e: Exception){
            // Binding stays uninitialized here, so return before anything touches it.
            finish()
            return
        }
        setContentView(binding.root)

        // stop radio playback
        sendBroadcast(Intent(CONSTANTS.ACTION_CANCEL_RADIO))

        // set fullscreen mode
        enterFullScreen(binding.root)

        // get video id intent
        videoId = intent.getStringExtra(KEY_VIDEO_ID) ?: ""

        // add youtube player view as observer
        lifecycle.addObserver(binding.youtubePlayerView)

        // player options
        val options = IFramePlayerOptions.Builder()
            .rel(0)
            .ccLoadPolicy(0)
            .ivLoadPolicy(3)
            .controls(0)
            .build()

        // init the player
        binding.youtubePlayerView.initialize(this, options)

        // on back button click
        binding.included.btnBack.setOnClickListener {
            onBackPressed()
        }

        // on clickSink click

        binding.clickSink.setOnClickListener {
            // While locked, taps on the sink do not bring back the controller.
            if (!isLocked) {
                showController()
            }
        }

        // on custom controller click
        binding.included.customController.setOnClickListener {
            // hide controller
            hideController()
        }

        // on forward button click
        binding.included.btnForward.setOnClickListener {
            position.value?.let {
                // Seek offsets are in seconds, e.g. 42 becomes 52.
                player?.seekTo(it + 10)
            }
        }

        // on rewind button click
        binding.included.btnRewind.setOnClickListener {
            position.value?.let {
                player?.seekTo(it - 10)
            }
        }

        // on toggle button click
        binding.included.btnToggle.setOnClickListener {
            // After ENDED, the toggle restarts from the beginning instead of resuming.
            if (ended) {
                // replay logic
                ended = false
                player?.seekTo(0f)
                player?.play()
            } else {
                // check is playing
                if (state.value == PlayerConstants.PlayerState.PLAYING) {
                    showTitleHider()

                    // if playing, pause
                    player?.pause()
                } else {
                    // if paused, play
                    player?.play()
                }
            }
        }

        // observe position live data
        position.observe(this) {
            // update sebar and current time text view
            val value = it
            val total = length.value ?: 0f
            // Position and length are both in seconds, so this is the played fraction, e.g. 30 of
            // 120 gives 0.25 and progress 25. While length is still 0 the division yields NaN,
            // which toInt() turns into 0.
            val percentage = value / total

            binding.included.seekBar.progress = (percentage * 100).toInt()
            // The player reports seconds but formatMillis takes milliseconds, e.g. 75.5 s becomes
            // 75500.
            binding.included.tvPosition.text = MyUtils.formatMillis((value * 1000).toLong())

            // update aboutToEnd
            if (value > 0 && total > 0 && (value + 2) >= total) {
                aboutToEnd = true
                showTitleHider()
            }

            // hide controller after timeout
            hideControllerAfterTimeout()
        }

        // add seekbar listener
        binding.included.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // get float value from progress
                val value = seekBar?.let {
                    // Progress is read as a percentage of the length, e.g. 40 on a 300 s video
                    // seeks to 120 s. Seeking happens only on release, not at every drag step, and
                    // a null seek bar seeks to 0.
                    val percentage = it.progress / 100f
                    val length = length.value ?: 0f
                    length * percentage
                } ?: 0f

                // seek to new position
                player?.seekTo(value)
            }

        })

        // observe length live data
        length.observe(this) {
            binding.included.tvDuration.text = MyUtils.formatMillis((it * 1000).toLong())
        }

        // observe state live data
        state.observe(this) { state ->
            when(state) {
                PlayerConstants.PlayerState.BUFFERING -> {
                    showBuffering()
                }
                PlayerConstants.PlayerState.PLAYING -> {
                    ended = false
                    hideBuffering()

                    binding.included.btnToggle.setImageResource(R.drawable.vp_ic_playing)
                }
                PlayerConstants.PlayerState.PAUSED -> {
                    hideBuffering()
                    binding.included.btnToggle.setImageResource(R.drawable.vp_ic_paused)
                }
                PlayerConstants.PlayerState.ENDED -> {
                    ended = true
                }
                else -> {}
            }
        }

        // onlock click
        binding.included.btnLock.setOnClickListener {
            lock()
        }

        // on unlock click
        binding.btnUnlock.setOnClickListener {
            unlock()
        }

        // position unlock lock
        binding.btnUnlock.x = binding.included.btnLock.x
        binding.btnUnlock.y = binding.included.btnLock.y
    }

    override fun onApiChange(youTubePlayer: YouTubePlayer) {

    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        // postValue is safe from any thread and delivers on the main thread. Only the latest
        // pending value is delivered.
        position.postValue(second)
    }

    override fun onError(
        youTubePlayer: YouTubePlayer,
        error: PlayerConstants.PlayerError
    ) {
        // Any player error closes the screen after the toast.
        ToastUtils.systemToast(this, R.string.error)
        finish()
    }

    override fun onPlaybackQualityChange(
        youTubePlayer: YouTubePlayer,
        playbackQuality: PlayerConstants.PlaybackQuality
    ) {
        // use for displaying quality
        binding.included.tvRes.text = playbackQuality.toQualityString()
    }

    override fun onPlaybackRateChange(
        youTubePlayer: YouTubePlayer,
        playbackRate: PlayerConstants.PlaybackRate
    ) {

    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        player = youTubePlayer
        // This starts playback only if the lifecycle is resumed; otherwise it just cues the video.
        youTubePlayer.loadOrCueVideo(
            lifecycle,
            videoId,
            0f
        )
    }

    override fun onStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        this.state.postValue(state)
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        length.postValue(duration)
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {

    }

    override fun onVideoLoadedFraction(
        youTubePlayer: YouTubePlayer,
        loadedFraction: Float
    ) {

    }
}
