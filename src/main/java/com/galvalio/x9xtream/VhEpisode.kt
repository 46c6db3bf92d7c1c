/*
 * Wraps an inflated ItemEpisodeBinding as a RecyclerView row. getNewInstance inflates it against
 * the parent without attaching it.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemEpisodeBinding

class VhEpisode private constructor(val binding: ItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhEpisode {
            return VhEpisode(ItemEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}
