/*
 * View holder for one subtitle row, built only through getNewInstance, which inflates the row
 * layout and keeps its binding for the adapter.
 */
package com.galvalio.x9xtream.vionPlayer.subtitles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemOnlineSubtitleBinding

class VhOnlineSubtitle private constructor(val binding: ItemOnlineSubtitleBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhOnlineSubtitle {
            val binding = ItemOnlineSubtitleBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false)
            return VhOnlineSubtitle(binding)
        }
    }
}
