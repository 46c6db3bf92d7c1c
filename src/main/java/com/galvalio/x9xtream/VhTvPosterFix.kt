/*
 * Wraps a view inflated from the ItemTvPosterFixBinding layout as a RecyclerView holder that can
 * only be built by its factory.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemTvPosterFixBinding

class VhTvPosterFix private constructor(val binding: ItemTvPosterFixBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhTvPosterFix {
            // Using the parent's context carries its theme, so the inflated item is styled like
            // the rest of the list.
            val binding = ItemTvPosterFixBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTvPosterFix(binding)
        }
    }
}
