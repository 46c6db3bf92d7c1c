/*
 * Shows movie posters in a RecyclerView, picking one of three poster holder layouts from the
 * constructor flags. Each bind fills in the name, the poster and the favorite badge, and attaches
 * listeners that look up the stream by the holder's current adapter position. A tap opens the
 * movie info screen for API playlists and the M3U item info screen otherwise. A long press opens a
 * sheet whose action saves a modification and redraws the row. setList either replaces the list at
 * once or diffs it in the background and applies the diff on the main thread, and prefsX and
 * playlist must be assigned before the first bind.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.VhPoster
import com.galvalio.x9xtream.VhPosterFix
import com.galvalio.x9xtream.VhPosterSmallFix
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.home.DiffCallback
import com.galvalio.x9xtream.infos.M3UItemInfoActivity
import com.galvalio.x9xtream.infos.MovieInfoActivity
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.startAct
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesAdapter(
    val fixed: Boolean = false,
    val small: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing data for every bind and click lookup; setList changes it only on the main thread.
     */
    var list = ArrayList<MovieStream>()
    /** The pending diff update; a newer setList cancels it, so updates apply in order. */
    private var diffJob: Job? = null
    lateinit var prefsX: PrefsX
    lateinit var playlist: Playlist
    /**
     * Set from the parent's display metrics in onCreateViewHolder; reading it before any holder
     * has been created throws, but a bind always follows a creation.
     */
    private var density by Delegates.notNull<Float>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        density = parent.context.resources.displayMetrics.density
        // small takes priority over fixed, so small = true with fixed = true still gives
        // VhPosterSmallFix.
        return if (small) VhPosterSmallFix.getNewInstance(parent)
        else if (fixed) VhPosterFix.getNewInstance(parent)
        else VhPoster.getNewInstance(parent)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stream = list[position]

        val onClick = View.OnClickListener { v ->
            // A row not yet placed after a refresh (-1) opens nothing.
            val pos = holder.adapterPosition
            // getOrNull also covers a position past the end after the list shrank, so a stale row
            // opens nothing.
            val clickedStream = list.getOrNull(pos) ?: return@OnClickListener

            if (playlist.isApiPlaylist)
                v.context.startAct(MovieInfoActivity::class.java, "" to clickedStream.toBundle())
            else v.context.startAct(M3UItemInfoActivity::class.java, "" to M3UItem.from(clickedStream).toBundle())
        }

        val onLongClick = View.OnLongClickListener { v ->
            val pos = holder.adapterPosition
            val clickedStream = list.getOrNull(pos) ?: return@OnLongClickListener true

            MoreItemsSheet().apply {
                // The sheet's callback uses the pos taken when the row was long-pressed, so it
                // redraws that row even if the list has since changed.
                this.onClick = { view: View, any: Any ->
                    MyModificationsHelper.update(v.context, any)
                    notifyItemChanged(pos)
                }
                item = clickedStream
            }.justShow(v.context, "more_sheet")
            notifyItemChanged(pos)
            return@OnLongClickListener true
        }

        var ivLogo: ImageView? = null
        var tvName: TextView? = null
        if (holder is VhPosterFix) {
            tvName = holder.binding.tvName
            ivLogo = holder.binding.ivLogo
            holder.binding.ivFavorite.visibility = if (stream.favorite) View.VISIBLE else View.GONE

            holder.binding.root.setOnClickListener(onClick)
            holder.binding.root.setOnLongClickListener(onLongClick)
        } else if (holder is VhPoster) {
            tvName = holder.binding.tvName
            ivLogo = holder.binding.ivLogo
            holder.binding.ivFavorite.visibility = if (stream.favorite) View.VISIBLE else View.GONE

            holder.binding.root.setOnClickListener(onClick)
            holder.binding.root.setOnLongClickListener(onLongClick)
        } else if (holder is VhPosterSmallFix) {
            tvName = holder.binding.tvName
            ivLogo = holder.binding.ivLogo
            holder.binding.ivFavorite.visibility = if (stream.favorite) View.VISIBLE else View.GONE

            holder.binding.root.setOnClickListener(onClick)
        }

        tvName?.text = stream.name

        ivLogo?.let { MyUtils.loadPoster(it, stream.streamIcon ?: "", density) }

        // Title visibility follows the moviesTitle preference at bind time, so a changed
        // preference shows only on rows that are bound again.
        tvName?.visibility = if (prefsX.moviesTitle) View.VISIBLE else View.GONE
    }

    fun setList(newList: List<MovieStream>, bulkRefresh: Boolean = false) {
        // Cancelling first, on both paths, keeps an older background diff from landing after this
        // newer list.
        diffJob?.cancel()
        if (bulkRefresh) {
            this.list.clear()
            this.list.addAll(newList)
            // A bulk refresh skips diffing and redraws every row at once.
            notifyDataSetChanged()
        } else {
            val oldList = ArrayList(list)
            // Each call starts a new scope that nothing else tracks, so the cancel above, through
            // diffJob, is the only way to stop it.
            diffJob = CoroutineScope(Dispatchers.IO).launch {
                // Diff is computed off the main thread; failures and superseded updates are
                // ignored
                try {
                    // The diff compares a copy of the current list, taken on the main thread, with
                    // the new one on an IO thread. The list itself is only replaced on the main
                    // thread afterwards, so binds never see a half-updated list.
                    val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffCallback(oldList, newList))

                    withContext(Dispatchers.Main){
                        this@MoviesAdapter.list.clear()
                        this@MoviesAdapter.list.addAll(newList)
                        // Sends the per-item insert, remove, move and change notifications. The
                        // list already holds newList at this point, so rebound holders read the
                        // new contents.
                        diffResult.dispatchUpdatesTo(this@MoviesAdapter)
                    }
                } catch (_: Throwable) {
                }
            }
        }
    }
}
