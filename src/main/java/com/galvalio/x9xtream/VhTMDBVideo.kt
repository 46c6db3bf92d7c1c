/*
 * Holds a TMDB video row view for a RecyclerView and exposes its binding so callers can fill the
 * row's views.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemTmdbVideoBinding

class VhTMDBVideo private constructor(val binding: ItemTmdbVideoBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * The private constructor leaves this factory as the only way to build a holder, so every
         * binding is inflated against a real parent.
         */
        fun getNewInstance(parent: ViewGroup): VhTMDBVideo {
            val binding = ItemTmdbVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTMDBVideo(binding)
        }
    }
}
