package com.galvalio.x9xtream.vionPlayer

import android.content.Context
import android.view.View
import com.galvalio.x9xtream.database.ChannelsSerializer
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.startAct

/**
 * Plays the live channels of a list, from the one picked on; next and previous stop at the ends
 * of the list. The controller also opens the channel list and the channel's guide.
 */
class TVPlayerActivity : VionPlayerActivity() {
    var list: ArrayList<LiveTvStream> = ArrayList()
        private set

    override val isLive = true

    companion object {
        const val KEY_IS_BIG_LIST = "KEY_IS_BIG_LIST"

        /** A list too big for an intent, handed over by Context.startAct's fallback. */
        private var bigList: ArrayList<LiveTvStream>? = null

        fun setBigList(list: ArrayList<LiveTvStream>?) {
            bigList = list
        }

        fun playChannel(context: Context, list: List<LiveTvStream>, position: Int) {
            context.startAct(TVPlayerActivity::class.java,
                "" to ChannelsSerializer.toBundle(ArrayList(list)), KEY_POSITION to position)
        }
    }

    override fun load() {
        list = (if (intent.getBooleanExtra(KEY_IS_BIG_LIST, false)) bigList.also { bigList = null }
        else ChannelsSerializer.fromBundle(intent.extras)) ?: ArrayList()
        position = intent.getIntExtra(KEY_POSITION, 0)
        if (position !in list.indices) return finish()
        val c = binding.includedController
        c.btnRewind.visibility = View.GONE
        c.btnForward.visibility = View.GONE
        c.playerTimesContainer.visibility = View.GONE
        c.btnList.setOnClickListener { showChannels() }
        c.btnEpg.setOnClickListener { showEPG() }
        playItem(position)
    }

    override fun itemCount() = list.size

    override fun playItem(pos: Int) {
        val stream = list[pos]
        start(if (playlist.isApiPlaylist) playlist.getTVPlayUrl(prefsX, stream.streamId.toString()) else stream.itemUrl ?: "",
            "${stream.num ?: ""} - ${stream.name}")
    }

    /** A live stream that ends leaves the controller up to pick another channel. */
    override fun onEnded() = showController()

    private fun showChannels() {
        val current = list[position]
        ChannelsDialog().apply {
            prefsX = this@TVPlayerActivity.prefsX
            selectedCategoryId = current.categoryId ?: "-1"
            selectedStreamId = current.streamId
            onStreams = { streams, pos ->
                this@TVPlayerActivity.list = ArrayList(streams)
                position = pos
                playItem(pos)
            }
        }.show(supportFragmentManager, "channels")
    }

    private fun showEPG() {
        LocalDb.getEPGPrograms(this, list[position].epgChannelId) {
            if (isMyActivityRunning()) EPGDialog(it).show(supportFragmentManager, "epg")
        }
    }
}
