/*
 * Shows season keys as "Season N" rows and hands the tapped key to the onClick callback. setList
 * replaces all rows on the main thread.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.VhSeason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SeasonsAdapter : RecyclerView.Adapter<VhSeason>() {
    var selected : String? = null
    private val list = ArrayList<String>()
    /**
     * A no-op until the owner assigns a handler.
     */
    var onClick: (String) -> Unit = {}
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VhSeason, position: Int) {
        val season = list[position]
        // For example, the key "2" is shown as "Season 2".
        holder.binding.tvName.text = "Season $season"
        holder.binding.root.setOnClickListener {
            onClick(season)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhSeason {
        return VhSeason.getNewInstance(parent)
    }

    fun setList(keys: List<String>) {
        // The replace and notify happen later on the main thread, not before setList returns.
        CoroutineScope(Dispatchers.Main).launch {
            list.clear()
            list.addAll(keys)
            notifyDataSetChanged()
        }
    }
}
