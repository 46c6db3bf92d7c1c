/*
 * Holds an ItemTrackBinding for one track row; the constructor is private, so rows are built
 * through getNewInstance, which inflates the layout into the parent without attaching it.
 */
package com.galvalio.x9xtream.vionPlayer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemTrackBinding

class VhTrack private constructor(val binding: ItemTrackBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhTrack {
            val binding = ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTrack(binding)
        }
    }
}
