/*
 * Wraps an inflated ItemCatEmbeddedBinding as a RecyclerView row. getNewInstance inflates it with
 * the parent's layout params but does not attach it.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemCatEmbeddedBinding

class VhCatEmbedded private constructor(val binding: ItemCatEmbeddedBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhCatEmbedded {
            return VhCatEmbedded(ItemCatEmbeddedBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}
