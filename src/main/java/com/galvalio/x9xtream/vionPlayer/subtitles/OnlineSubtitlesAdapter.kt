/*
 * Shows subtitle search results as a list of titles and reports the tapped item through onClick.
 * setList replaces the whole list and redraws every row. A click looks its item up again by the
 * holder's current position, so the item reported matches the row where it sits at that moment.
 */
package com.galvalio.x9xtream.vionPlayer.subtitles

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class OnlineSubtitlesAdapter(
    val fixed: Boolean = false
) : RecyclerView.Adapter<VhOnlineSubtitle>() {

    private val list = ArrayList<SearchItem>()
    var onClick : (SearchItem)->Unit = {}

    override fun getItemCount(): Int {
     return list.size
    }

    override fun onBindViewHolder(holder: VhOnlineSubtitle, position: Int) {
        val item = list[position]
        holder.binding.apply {
            // Only a parenthesis the title leaves open is closed.
            tvName.text = if (item.title.substringAfterLast(')').contains('(')) item.title + ")" else item.title

            root.setOnClickListener {
                // The position is read when the click happens, not when the row was bound, so a
                // row that has been rebound or moved still reports its own item.
                onClick.invoke(list[holder.adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhOnlineSubtitle {
        return VhOnlineSubtitle.getNewInstance(parent)
    }

    fun setList(newList: List<SearchItem>){
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }
}
