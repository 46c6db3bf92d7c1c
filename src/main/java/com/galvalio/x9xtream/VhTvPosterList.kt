/*
 * Wraps a TV poster list row binding as a RecyclerView holder, and the only way to obtain one is
 * through the factory.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemTvPosterListBinding

class VhTvPosterList private constructor(val binding: ItemTvPosterListBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhTvPosterList {
            // The parent is passed only for layout params; attachToRoot false leaves adding the
            // view to RecyclerView.
            val binding =
                ItemTvPosterListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTvPosterList(binding)
        }
    }
}
