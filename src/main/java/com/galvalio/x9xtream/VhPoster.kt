/*
 * Wraps an inflated ItemPosterBinding as a RecyclerView row, and the private constructor means it
 * can only be built through getNewInstance.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemPosterBinding

class VhPoster private constructor(val binding: ItemPosterBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhPoster {
            return VhPoster(ItemPosterBinding.inflate(LayoutInflater.from(parent.context),parent, false))
        }
    }
}
