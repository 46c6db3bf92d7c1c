/*
 * Shows video results as rows labelled with each result's type, and tapping a row opens
 * YoutubePlayerActivity with that result's key. setList replaces the whole list on the main
 * dispatcher and redraws every row.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.VhTMDBVideo
import com.galvalio.x9xtream.database.Result
import com.galvalio.x9xtream.vionPlayer.YoutubePlayerActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TMDBVideosAdapter : RecyclerView.Adapter<VhTMDBVideo>() {

    private var list = ArrayList<Result>()

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VhTMDBVideo, position: Int) {
        val item = list[position]
        holder.binding.tvName.text = item.type
        holder.binding.root.setOnClickListener {
            // The position is read at click time, not captured at bind, so a row that has moved
            // opens its current result. A result without a key does nothing.
            val tmdbWebResult = list[holder.adapterPosition]
            YoutubePlayerActivity.launch(it.context, tmdbWebResult.key ?: return@setOnClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhTMDBVideo {
        return VhTMDBVideo.getNewInstance(parent)
    }

    fun setList(newList: List<Result>) {
        CoroutineScope(Dispatchers.Main).launch {
            list.clear()
            list.addAll(newList)
            notifyDataSetChanged()
        }
    }
}
