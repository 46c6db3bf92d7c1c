/*
 * Wraps the player's TV poster list row binding as a RecyclerView holder, and it can only be
 * created through the factory below.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemTvPosterListPlayerBinding

class VhTvPosterListPlayer private constructor(val binding: ItemTvPosterListPlayerBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhTvPosterListPlayer {
            // The view is not attached to the parent here, because RecyclerView attaches holder
            // views itself during layout.
            val binding =
                ItemTvPosterListPlayerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTvPosterListPlayer(binding)
        }
    }
}
