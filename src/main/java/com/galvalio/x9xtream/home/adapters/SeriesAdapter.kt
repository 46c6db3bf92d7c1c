package com.galvalio.x9xtream.home.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.startAct
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.VhPoster
import com.galvalio.x9xtream.VhPosterFix
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.home.DiffCallback
import com.galvalio.x9xtream.infos.M3UItemInfoActivity
import com.galvalio.x9xtream.infos.SeriesInfoActivity

import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Series poster grid adapter. The fixed flag picks VhPosterFix for every row instead of VhPoster;
 * there is only one view type.
 */
class SeriesAdapter(val fixed: Boolean = false) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal val list = arrayListOf<SeriesStream>()
    /** The pending diff update; a newer setList cancels it, so updates apply in order. */
    private var diffJob: Job? = null
    var mPrefsX: PrefsX? = null
    /**
     * Assigned in onCreateViewHolder, which runs before any bind, so onBindViewHolder always sees
     * a value; reading it earlier throws IllegalStateException.
     */
    var density by Delegates.notNull<Float>()

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val seriesStream = list[position]

        val onClick = View.OnClickListener {
            // Position is read at click time, not captured at bind, so a row moved by a later diff
            // opens the item it shows now.
            // A row not yet placed after a refresh (-1) opens nothing.
            val position = holder.adapterPosition
            val stream = list.getOrNull(position) ?: return@OnClickListener
            if (mPlaylist.isApiPlaylist)
                it.context.startAct(
                    SeriesInfoActivity::class.java, "" to stream.toBundle()
                )
            else
                it.context.startAct(
                    M3UItemInfoActivity::class.java, "" to M3UItem.from(stream).toBundle()
                )
        }

        val onLongClick = View.OnLongClickListener {
            val position = holder.adapterPosition
            val stream = list.getOrNull(position) ?: return@OnLongClickListener true

            // options sheet; a chosen option updates the item and refreshes its row
            MoreItemsSheet().apply {
                this.onClick = { _, item ->
                    MyModificationsHelper.update(it.context, item)
                    notifyItemChanged(position)
                }
                item = stream
            }.justShow(it.context, "more_sheet")

            notifyItemChanged(position)

            return@OnLongClickListener true
        }

        val tv: TextView?
        val iv: ImageView?
        if (holder is VhPosterFix) {
            tv = holder.binding.tvName
            iv = holder.binding.ivLogo
            // Set both ways because recycled holders keep the previous row's state.
            holder.binding.ivFavorite.visibility =
                if (seriesStream.favorite) View.VISIBLE else View.GONE
            holder.binding.root.setOnClickListener(onClick)
            holder.binding.root.setOnLongClickListener(onLongClick)
        } else if (holder is VhPoster) {
            tv = holder.binding.tvName
            iv = holder.binding.ivLogo
            holder.binding.ivFavorite.visibility =
                if (seriesStream.favorite) View.VISIBLE else View.GONE
            holder.binding.root.setOnClickListener(onClick)
            holder.binding.root.setOnLongClickListener(onLongClick)
        } else {
            tv = null
            iv = null
        }

        tv?.text = seriesStream.name
        iv?.let { MyUtils.loadPoster(it, seriesStream.cover ?: "", density) }

        // titles are shown unless the preference turns them off
        tv?.visibility = if (mPrefsX?.seriesTitle ?: true) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Taken from the parent's display metrics on every holder creation, so the latest value
        // wins.
        density = parent.context.resources.displayMetrics.density
        return if (fixed)
            VhPosterFix.getNewInstance(parent)
        else
            VhPoster.getNewInstance(parent)
    }

    fun setList(newList: List<SeriesStream>, bulkRefresh: Boolean = false) {

        diffJob?.cancel()
        // Bulk refresh swaps contents on the calling thread and redraws every row, skipping the
        // diff.
        if (bulkRefresh) {
            list.clear()
            list.addAll(newList)
            notifyDataSetChanged()
        }
        else {
            // The diff reads a copy taken here, which is what the list still holds when it lands.
            val oldList = ArrayList(list)
            diffJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val diffCallback = DiffCallback(oldList, newList)
                    val result = DiffUtil.calculateDiff(diffCallback)
                    withContext(Dispatchers.Main) {
                        list.clear()
                        list.addAll(newList)
                        result.dispatchUpdatesTo(this@SeriesAdapter)
                    }
                } catch (e: Throwable) {
                    // a failed or superseded update leaves the current list in place
                }
            }
        }

    }

    /**
     * Must be set before a row is clicked. API playlists open SeriesInfoActivity; others open
     * M3UItemInfoActivity.
     */
    lateinit var mPlaylist: Playlist

}
