/*
 * Lists playlists in a RecyclerView and passes taps and long presses on a row to the click and
 * longClick callbacks, which callers may replace at any time. changeList swaps in a new set and
 * redraws every row, and the holders report a position that is looked up in list when the row is
 * clicked.
 */
package com.galvalio.x9xtream.start

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Playlist

class PlaylistsAdapter : RecyclerView.Adapter<VhPlaylist>() {

    /**
     * Filled by copying in changeList, so later edits to the caller's list are not seen until the
     * next call.
     */
    private val list = arrayListOf<Playlist>()
    var click: (Playlist) -> Unit = {}
    var longClick: (Playlist) -> Unit = {}

    fun changeList(list: List<Playlist>) {
        this.list.run {
            clear()
            addAll(list)
        }
        notifyDataSetChanged()
    }
    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: VhPlaylist, position: Int) {
        with(list[position]) {
            // The isApiPlaylist flag picks the icon, the label and the second line together: the
            // username for API playlists, the URL otherwise.
            holder.binding.ivLogo.setImageResource(if (isApiPlaylist) R.drawable.ic_customer_fill else R.drawable.ic_url_w)
            holder.binding.tvName.text = name
            holder.binding.tvUsername.text = if (isApiPlaylist) username else url
            holder.binding.sTvUsername.text =
                holder.binding.root.context.getString(if (isApiPlaylist) R.string.username else R.string.url)

            holder.binding.ivLogo.imageTintList = MyUtils.randomTintList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhPlaylist {
        // Listeners are set once per holder. The item is looked up by position at click time; a
        // row without one (-1) does nothing.
        return VhPlaylist.getNewInstance(parent)
            .setOnClickListener({ index, _ ->
                list.getOrNull(index)?.let(click)
            }, { index, _ ->
                list.getOrNull(index)?.let(longClick)
            })
    }
}
