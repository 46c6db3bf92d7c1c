/*
 * Wraps an inflated ItemPosterFixBinding as a RecyclerView row. getNewInstance inflates it against
 * the parent without attaching it.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemPosterFixBinding

class VhPosterFix private constructor(val binding: ItemPosterFixBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhPosterFix {
            return VhPosterFix(ItemPosterFixBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}
