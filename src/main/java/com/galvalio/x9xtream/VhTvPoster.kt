/*
 * Holds a TV poster item view for a RecyclerView and exposes its binding so callers can set its
 * content.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemTvPosterBinding

class VhTvPoster private constructor(val binding: ItemTvPosterBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {

        fun getNewInstance(parent: ViewGroup): VhTvPoster {
            // Inflating against the parent without attaching keeps its layout params; attaching
            // here would give the view a parent before RecyclerView adds it.
            val binding = ItemTvPosterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTvPoster(binding)
        }
    }
}
