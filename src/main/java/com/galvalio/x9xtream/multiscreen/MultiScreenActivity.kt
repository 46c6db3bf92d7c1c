package com.galvalio.x9xtream.multiscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.LiveTvStream
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Up to four live channels at once: the "choice" extra (1 to 5) picks the layout, each pane plays
 * the channel picked for it in PickActivity with its own player.
 */
class MultiScreenActivity : BaseActivity() {
    private val layouts = intArrayOf(R.layout.multi_1, R.layout.multi_2, R.layout.multi_3, R.layout.multi_4, R.layout.multi_5)
    private val playerViews = intArrayOf(R.id.player_view_1, R.id.player_view_2, R.id.player_view_3, R.id.player_view_4)
    private val addViews = intArrayOf(R.id.iv_add_player1, R.id.iv_add_player2, R.id.iv_add_player3, R.id.iv_add_player4)
    private val libVLC by lazy { LibVLC(this, arrayListOf("--http-reconnect")) }
    val players = arrayOfNulls<MediaPlayer>(4)
    private var pickingPane = -1

    // Backing out of the picker (no channel) leaves the pane as it was.
    private val picker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val stream = LiveTvStream.fromBundle(result.data?.extras)
        if (result.resultCode == RESULT_OK && stream != null && pickingPane >= 0) play(pickingPane, stream)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layouts[intent.getIntExtra("choice", 1).coerceIn(1, 5) - 1])
        addViews.forEachIndexed { pane, id ->
            findViewById<View>(id)?.setOnClickListener {
                pickingPane = pane
                picker.launch(Intent(this, PickActivity::class.java))
            }
        }
    }

    fun play(pane: Int, stream: LiveTvStream) {
        val url = if (playlist.isApiPlaylist) playlist.getTVPlayUrl(prefsX, stream.streamId.toString()) else stream.itemUrl ?: return
        val player = players[pane] ?: MediaPlayer(libVLC).also {
            players[pane] = it
            attach(pane)
        }
        player.play(Uri.parse(url))
        findViewById<View>(addViews[pane])?.visibility = View.GONE
    }

    private fun attach(pane: Int) = players[pane]?.attachViews(findViewById<VLCVideoLayout>(playerViews[pane]), null, false, false)

    // As in the other players: the video is detached and paused while the screen is hidden (e.g. during a pick).
    override fun onStart() {
        super.onStart()
        players.indices.forEach { pane -> attach(pane); players[pane]?.play() }
    }

    override fun onStop() {
        players.forEach { it?.run { pause(); detachViews() } }
        super.onStop()
    }

    override fun onDestroy() {
        players.forEach { it?.release() }
        if (players.any { it != null }) libVLC.release()
        super.onDestroy()
    }
}
