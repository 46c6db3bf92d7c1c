/*
 * Plays media through libVLC: either a single URL or local path from the intent, or a season of
 * episodes passed as JSON. TVPlayerActivity overrides load, itemCount, playItem, onEnded and
 * isLive to play live channels instead. onCreate builds the LibVLC instance and its player, wires
 * the controller, then calls load, which picks the start position and calls playItem; playItem
 * resolves a URL and title and hands them to start. Player events drive the controller's buttons,
 * seek bar and buffering indicator, and EndReached goes to onEnded, which moves to the next item.
 * Progress is written to prefsX under the current url on skip, at each end and in onStop.
 */
package com.galvalio.x9xtream.vionPlayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Episode
import com.galvalio.x9xtream.databinding.ActivityVionPlayerBinding
import com.galvalio.x9xtream.enterFullScreen
import com.galvalio.x9xtream.infoToast
import com.galvalio.x9xtream.showErrorToast
import com.galvalio.x9xtream.vionPlayer.subtitles.OnlineSubtitlesDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia

/**
 * Plays a movie, a local file or a season's episodes with libVLC. TVPlayerActivity shares the
 * controller and dialogs and plays live channels instead.
 */
open class VionPlayerActivity : BaseActivity(), MediaPlayer.EventListener {
    lateinit var binding: ActivityVionPlayerBinding
    /**
     * Owns the native libVLC instance and is released in onDestroy, after the player that was
     * built from it.
     */
    private var libVLC: LibVLC? = null
    /**
     * Set to null in onDestroy after release, which is why every user reads it through ?. or
     * returns early.
     */
    var mediaPlayer: MediaPlayer? = null

    /** What plays now; played progress is kept under it. */
    var url = ""
        private set

    /** The item of the list (episode or channel) playing now. */
    var position = 0
        /**
         * Changed only by skip, onEnded and subclasses; it always indexes the list that itemCount
         * counts.
         */
        protected set
    /**
     * Stays empty unless the intent carried a season; itemCount and playItem then index into it.
     */
    private var episodes: List<Episode> = emptyList()

    /**
     * Kept as one instance so that removeCallbacks in showController and onDestroy can cancel the
     * pending hide.
     */
    private val hideController = Runnable { binding.includedController.root.visibility = View.GONE }

    /**
     * Registered as a field so it exists before the activity starts, which activity result
     * launchers require. A picked document is added to the current media as a subtitle and
     * selected; cancelling gives null and changes nothing.
     */
    private val pickSubtitle = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) mediaPlayer?.addSlave(IMedia.Slave.Type.Subtitle, uri, true)
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_URL = "url"
        const val KEY_SERIES = "series"
        const val KEY_SEASON = "season"
        const val KEY_EPISODES = "episodes"
        const val KEY_POSITION = "position"

        /**
         * Plays a single item with no list: episodes stays empty, so load hides previous and next.
         */
        fun play(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, VionPlayerActivity::class.java)
                .putExtra(KEY_TITLE, title).putExtra(KEY_URL, url))
        }

        /** A downloaded file: its path keys the played progress, as the downloads list reads it. */
        fun playLocal(context: Context, title: String, path: String) = play(context, title, path)

        /** Plays the season from episodes[position] on, going on to the next episode at each end. */
        fun playSeason(context: Context, seriesName: String, seasonName: String, episodes: List<Episode>, position: Int) {
            // The episodes travel as JSON in a string extra and are parsed back in load with a
            // TypeToken.
            context.startActivity(Intent(context, VionPlayerActivity::class.java)
                .putExtra(KEY_SERIES, seriesName).putExtra(KEY_SEASON, seasonName)
                .putExtra(KEY_EPISODES, Gson().toJson(episodes)).putExtra(KEY_POSITION, position))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVionPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // stop radio playback
        sendBroadcast(Intent(CONSTANTS.ACTION_CANCEL_RADIO))
        enterFullScreen(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A stored brightness above 0 overrides the window's; 0 or less leaves the system
        // brightness.
        if (prefsX.brightness > 0) window.attributes = window.attributes.also { it.screenBrightness = prefsX.brightness }

        // --http-reconnect is the libVLC option that lets its HTTP input reconnect when a stream
        // drops.
        libVLC = LibVLC(this, arrayListOf("--http-reconnect"))
        // The activity itself receives the player's events in onEvent.
        mediaPlayer = MediaPlayer(libVLC).also { it.setEventListener(this) }
        // setupController runs before load, so load or an override can hide or rewire the
        // controller's buttons afterwards.
        setupController()
        load()
        showController()
    }

    /** Reads what to play from the intent and starts it. */
    protected open fun load() {
        // Defaults to 0, the first episode. With no season, playItem gets null from getOrNull and
        // plays the intent's URL instead.
        position = intent.getIntExtra(KEY_POSITION, 0)
        intent.getStringExtra(KEY_EPISODES)?.let {
            episodes = Gson().fromJson(it, object : TypeToken<ArrayList<Episode>>() {}.type)
        }
        val c = binding.includedController
        c.btnList.visibility = View.GONE
        c.btnEpg.visibility = View.GONE
        // A single item has nothing to skip to, so previous and next are hidden.
        if (episodes.isEmpty()) {
            c.btnPrev.visibility = View.GONE
            c.btnNext.visibility = View.GONE
        }
        playItem(position)
    }

    protected open fun itemCount() = episodes.size

    /** Plays the episode at pos of the season, or the intent's title and URL when there is no season. */
    protected open fun playItem(pos: Int) {
        val episode = episodes.getOrNull(pos)
        // A missing URL reaches start as "", which finishes the activity.
        if (episode == null) start(intent.getStringExtra(KEY_URL) ?: "", intent.getStringExtra(KEY_TITLE) ?: "")
        else start(playlist.getEpisodePlayUrl(episode.id, episode.container_extension),
            MyUtils.getEpisodeTitle(intent.getStringExtra(KEY_SERIES), intent.getStringExtra(KEY_SEASON), episode.title))
    }

    /** Goes to the next (step 1) or previous (step -1) item; at either end of the list it stays. */
    fun skip(step: Int) {
        // Example: on the last of 5 episodes (position 4), a step of 1 gives 5, which is not below
        // itemCount, so only a toast is shown and playback goes on.
        val pos = position + step
        if (pos < 0) infoToast(getString(R.string.first_item))
        else if (pos >= itemCount()) infoToast(getString(R.string.last_item))
        else {
            // Progress is saved before position changes, because saveProgress reads the url and
            // player time of the item being left.
            saveProgress()
            position = pos
            playItem(pos)
        }
    }

    protected fun start(url: String, title: String) {
        // An empty URL cannot be played, so the screen closes rather than showing a black player.
        if (url.isEmpty()) return finish()
        this.url = url
        binding.includedController.tvTitle.text = title
        // The url and title are still recorded even when the player is already gone after
        // onDestroy.
        val player = mediaPlayer ?: return
        // A path starting with / is a local file, as playLocal passes, and needs a file Uri;
        // anything else is parsed as a URL.
        val media = Media(libVLC, if (url.startsWith("/")) Uri.fromFile(File(url)) else Uri.parse(url))
        player.setMedia(media)
        // setMedia holds its own reference, so the local one is released here to keep libVLC's
        // reference count balanced.
        media.release()
        player.play()
        PlayerUtils.updateAspectRatio(player, binding.includedController.btnFit)
        // Stays shown until a Buffering event reaches 100, a Playing event arrives or an error is
        // reported.
        binding.pbBuffering.visibility = View.VISIBLE
    }

    /** Live channels keep no progress. */
    protected open val isLive = false

    /** Keeps how much of url was played, in percent, for the lists' progress bars. */
    fun saveProgress(percent: Float? = null) {
        val player = mediaPlayer ?: return
        // Nothing is stored for live items or for the url that onEnded cleared.
        if (isLive || url.isEmpty()) return
        // Example: 30 000 ms into a 120 000 ms movie gives 25. While the length is still 0 or
        // unknown, nothing is saved.
        val value = percent ?: if (player.length > 0) player.time * 100f / player.length else return
        prefsX.setPlayedProgress(url, value)
    }

    private fun setupController() {
        val c = binding.includedController
        // A tap on the video only shows the controller; a tap on the controller itself hides it at
        // once.
        binding.clickSink.setOnClickListener { showController() }
        c.root.setOnClickListener { c.root.visibility = View.GONE }
        c.btnBack.setOnClickListener { finish() }
        c.btnToggle.setOnClickListener {
            mediaPlayer?.let { if (it.isPlaying) it.pause() else it.play() }
            showController()
        }
        c.btnRewind.setOnClickListener { seekBy(-10_000) }
        c.btnForward.setOnClickListener { seekBy(10_000) }
        c.btnPrev.setOnClickListener { skip(-1) }
        c.btnNext.setOnClickListener { skip(1) }
        c.btnFit.setOnClickListener { PlayerUtils.changeAspect(mediaPlayer, c.btnFit) }
        c.btnSettings.setOnClickListener {
            ControlDialog(this).also { it.player = mediaPlayer; it.prefsX = prefsX }.show()
        }
        c.btnAudioTrack.setOnClickListener {
            AudioTracksPopup().apply { setPlayer(mediaPlayer) }.show(supportFragmentManager, "audio_tracks")
        }
        c.btnSubtitleTrack.setOnClickListener {
            SubtitleTracksPopup().apply {
                setPlayer(mediaPlayer)
                onClick = { v ->
                    if (v.id == R.id.btn_online_subtitles) OnlineSubtitlesDialog(this@VionPlayerActivity).show()
                    else pickSubtitle.launch(arrayOf("*/*"))
                }
            }.show(supportFragmentManager, "subtitle_tracks")
        }
        c.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val player = mediaPlayer ?: return
                // The seek bar runs from 0 to 100. Example: 40 on a 3 600 000 ms length seeks to 1
                // 440 000 ms. It seeks only when the finger lifts, not while dragging.
                player.setTime(player.length * c.seekBar.progress / 100)
            }
        })
    }

    private fun seekBy(millis: Long) {
        val player = mediaPlayer ?: return
        // The clamp keeps a rewind near the start at 0 and a forward near the end at the length.
        // An unseekable stream ignores the jump, but the controller is still refreshed.
        if (player.isSeekable) player.setTime((player.time + millis).coerceIn(0, player.length))
        showController()
    }

    /** Shows the controller and hides it again after 4 s. */
    fun showController() {
        binding.includedController.root.visibility = View.VISIBLE
        // Removing the pending hide first restarts the 4 s timeout on each call, so an earlier
        // post cannot hide the controller too soon.
        handler.removeCallbacks(hideController)
        handler.postDelayed(hideController, 4000)
    }

    override fun onEvent(event: MediaPlayer.Event) {
        val c = binding.includedController
        val player = mediaPlayer ?: return
        when (event.type) {
            MediaPlayer.Event.Buffering ->
                binding.pbBuffering.visibility = if (event.buffering < 100f) View.VISIBLE else View.GONE
            MediaPlayer.Event.Playing -> {
                binding.pbBuffering.visibility = View.GONE
                c.btnToggle.setImageResource(R.drawable.vp_ic_playing)
            }
            MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped -> c.btnToggle.setImageResource(R.drawable.vp_ic_paused)
            // Unseekable streams hide rewind, forward and the times; a later seekable change shows
            // them again.
            MediaPlayer.Event.SeekableChanged -> {
                val seek = if (event.seekable) View.VISIBLE else View.GONE
                c.btnRewind.visibility = seek
                c.btnForward.visibility = seek
                c.playerTimesContainer.visibility = seek
            }
            MediaPlayer.Event.LengthChanged -> c.tvDuration.text = MyUtils.formatMillis(event.lengthChanged)
            MediaPlayer.Event.TimeChanged -> {
                c.tvPosition.text = MyUtils.formatMillis(event.timeChanged)
                // The position is shown as a percent of the length, the same 0 to 100 scale the
                // seek bar uses; nothing is set while the length is 0.
                if (player.length > 0) c.seekBar.progress = (event.timeChanged * 100 / player.length).toInt()
            }
            // At a Vout event, the current video track's width picks the resolution badge; the
            // width is 0 when no track is known.
            MediaPlayer.Event.Vout ->
                c.ivResolution.setImageResource(PlayerUtils.getProperResLogo(player.currentVideoTrack?.width ?: 0))
            MediaPlayer.Event.EndReached -> onEnded()
            MediaPlayer.Event.EncounteredError -> {
                binding.pbBuffering.visibility = View.GONE
                showErrorToast(getString(R.string.failed_to_load))
            }
        }
    }

    /** At the end: the next episode, or back to the list after the last one. */
    protected open fun onEnded() {
        // The finished item is marked as 100 percent. url is cleared so the saveProgress in onStop
        // does not overwrite that with the player's later time.
        saveProgress(100f)
        url = ""
        // ++position moves to the next episode before it plays. A single URL has an itemCount of
        // 0, so the activity finishes.
        if (position + 1 < itemCount()) playItem(++position) else finish()
    }

    override fun onStart() {
        super.onStart()
        // Views are attached on every start and detached in onStop, so coming back from the
        // background reattaches the video and resumes playing.
        mediaPlayer?.attachViews(binding.videoLayout, null, true, false)
        mediaPlayer?.play()
    }

    override fun onStop() {
        // Progress is saved before pausing, so leaving the screen keeps the position for the
        // lists.
        saveProgress()
        mediaPlayer?.pause()
        mediaPlayer?.detachViews()
        super.onStop()
    }

    override fun onDestroy() {
        // Drops a pending hide so it cannot run against the destroyed views.
        handler.removeCallbacks(hideController)
        // The player is released before the LibVLC instance it was created from.
        mediaPlayer?.release()
        libVLC?.release()
        mediaPlayer = null
        super.onDestroy()
    }
}
